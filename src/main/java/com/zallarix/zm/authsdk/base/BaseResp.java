package com.zallarix.zm.authsdk.base;

import android.os.Bundle;

import com.zallarix.zm.authsdk.api.ZMApi;

/** The ZM app's answer to a request of the same type; errCode 0 is success. */
public abstract class BaseResp {
    private static final String ERR_CODE = "_zmapi_baseresp_errcode";
    public int errCode;

    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt(ZMApi.KEY_COMMAND_TYPE, getType());
        bundle.putInt(ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(ERR_CODE);
    }
}
