/*
 * Media payload holding one web page URL, which it writes to and reads from the shared Bundle
 * under its own key and reports as TYPE_URL.
 */
package com.zallarix.zm.authsdk.modelmsg;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.zm.authsdk.util.SdkLog;

public class ZMWebpageObject implements ZMMediaMessage.IMediaObject {
    private static final String KEY_WEBPAGE_URL = "ZMWebpageObject_webpageUrl";
    private static final int LENGTH_LIMIT = 10240;
    public String webpageUrl;

    public ZMWebpageObject() {
    }

    public ZMWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    @Override
    public boolean checkArgs() {
        // Accepts a non-empty URL shorter than 10240 characters: 10239 passes, while 10240 fails,
        // as does null.
        if (!TextUtils.isEmpty(this.webpageUrl) && this.webpageUrl.length() < LENGTH_LIMIT) {
            return true;
        }
        SdkLog.printError("ZMWebpageObject,checkArgs fail, webpageUrl is invalid");
        return false;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString(KEY_WEBPAGE_URL, this.webpageUrl);
    }

    @Override
    public int type() {
        return TYPE_URL;
    }

    @Override
    public void unserialize(Bundle bundle) {
        // Yields null when the key is absent from the Bundle.
        this.webpageUrl = bundle.getString(KEY_WEBPAGE_URL);
    }
}
