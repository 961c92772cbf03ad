package com.zallarix.zm.authsdk.api;

import com.zallarix.zm.authsdk.base.BaseReq;
import com.zallarix.zm.authsdk.base.BaseResp;

/** Receives what ZMApi.handleIntent finds in an intent from the ZM app. */
public interface ZMApiHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
