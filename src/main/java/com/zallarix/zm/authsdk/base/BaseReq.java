package com.zallarix.zm.authsdk.base;

import android.os.Bundle;

import com.zallarix.zm.authsdk.api.ZMApi;

/** A request to the ZM app; its type tells the ZM app what is asked. */
public abstract class BaseReq {
    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt(ZMApi.KEY_COMMAND_TYPE, getType());
    }

    public void fromBundle(Bundle bundle) {
    }
}
