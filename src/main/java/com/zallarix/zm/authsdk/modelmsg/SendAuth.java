/*
 * Pairs an authorization request and its response, each turning its fields into and out of an
 * Android Bundle on top of the base message fields. Req carries a single gameInfo string, and Resp
 * carries device account, account id and password. Both report type 1. Each toBundle and
 * fromBundle calls the base class first and then writes or reads its own keys, so both directions
 * use the same key constants.
 */
package com.zallarix.zm.authsdk.modelmsg;

import android.os.Bundle;

import com.zallarix.zm.authsdk.base.BaseReq;
import com.zallarix.zm.authsdk.base.BaseResp;
import com.zallarix.zm.authsdk.util.StringCodec;

public final class SendAuth {

    public static class Req extends BaseReq {
        private static final String GAME_INFO = "_zmapi_basereq_game_info";
        public String gameInfo;

        /**
         * gameInfo is first set to empty, but fromBundle then replaces it with the bundle value,
         * which is null when the key is absent.
         */
        public Req(Bundle bundle) {
            this.gameInfo = "";
            fromBundle(bundle);
        }

        public Req(String gameInfo) {
            this.gameInfo = "";
            this.gameInfo = gameInfo;
        }

        @Override
        public boolean checkArgs() {
            return true;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            this.gameInfo = bundle.getString(GAME_INFO);
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(GAME_INFO, this.gameInfo);
        }
    }

    public static class Resp extends BaseResp {
        private static final String DEVICE_ACCOUNT = "_zm_api_device_account";
        private static final String DEVICE_ACCOUNT_ID = "_zm_api_device_account_id";
        private static final String DEVICE_PASSWORD = "_zm_api_device_password";
        public String deviceAccount = "";
        public String deviceAccountId = "";
        public String devicePassword = "";

        public Resp() {
        }

        /**
         * Field initializers have already set all three strings to empty before fromBundle runs,
         * so they stay empty when the credentials are skipped.
         */
        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        public Resp(String deviceAccount, String devicePassword, String deviceAccountId) {
            this.deviceAccount = StringCodec.nonNullOr(deviceAccount, "", "");
            this.devicePassword = StringCodec.nonNullOr(devicePassword, "", "");
            this.deviceAccountId = StringCodec.nonNullOr(deviceAccountId, "", "");
        }

        @Override
        public boolean checkArgs() {
            return true;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            // Credentials are read only for errCode 0; for any other code the device fields keep
            // whatever they held before, which is empty for a fresh Resp.
            if (this.errCode == 0) {
                this.deviceAccount = StringCodec.nonNullOrDefault(bundle.getString(DEVICE_ACCOUNT), "", "");
                this.devicePassword = StringCodec.nonNullOrDefault(bundle.getString(DEVICE_PASSWORD), "", "");
                this.deviceAccountId = StringCodec.nonNullOrDefault(bundle.getString(DEVICE_ACCOUNT_ID), "", "");
            }
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(DEVICE_ACCOUNT, this.deviceAccount);
            bundle.putString(DEVICE_PASSWORD, this.devicePassword);
            bundle.putString(DEVICE_ACCOUNT_ID, this.deviceAccountId);
        }
    }
}
