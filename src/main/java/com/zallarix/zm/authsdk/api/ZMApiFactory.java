/*
 * Public way to build a ZMApi, whose constructor is package-private.
 */
package com.zallarix.zm.authsdk.api;

import android.content.Context;

public class ZMApiFactory {
    public static ZMApi create(Context context, int gameId, int channelId) {
        return new ZMApi(context, gameId, channelId);
    }
}
