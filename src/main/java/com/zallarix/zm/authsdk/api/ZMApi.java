package com.zallarix.zm.authsdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zallarix.zm.authsdk.base.BaseReq;
import com.zallarix.zm.authsdk.config.SdkInfo;
import com.zallarix.zm.authsdk.modelmsg.SendAuth;

/**
 * Talks to the ZM app, a separate sign-in app on the device: sendReq opens its login screen with
 * the request, and the ZM app answers by starting the game's ZMEntryActivity, whose intent
 * handleIntent turns back into a response.
 */
public class ZMApi {
    public static final String ZM_PACKAGE = "com.zallarix.zm";
    public static final String ACTION_LOGIN = "com.zallarix.zm.action.LOGIN";

    public static final String KEY_COMMAND_TYPE = "_zmapi_command_type";
    public static final String KEY_GAME_ID = "_zmapi_game_id";
    public static final String KEY_CHANNEL_ID = "_zmapi_channel_id";
    public static final String KEY_SDK_VERSION = "_zmapi_sdk_version";
    public static final String KEY_CALLER_PACKAGE = "_zmapi_caller_package";

    private final Context context;
    private final int gameId;
    private final int channelId;

    ZMApi(Context context, int gameId, int channelId) {
        this.context = context;
        this.gameId = gameId;
        this.channelId = channelId;
    }

    public boolean isInstalled() {
        try {
            context.getPackageManager().getPackageInfo(ZM_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when the installed ZM app has the login screen. */
    public boolean isSupported() {
        return new Intent(ACTION_LOGIN).setPackage(ZM_PACKAGE).resolveActivity(context.getPackageManager()) != null;
    }

    /** Returns false, and opens nothing, when the request is invalid or the ZM app can't take it. */
    public boolean sendReq(BaseReq req) {
        if (!req.checkArgs() || !isSupported()) {
            return false;
        }
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        Intent intent = new Intent(ACTION_LOGIN).setPackage(ZM_PACKAGE).putExtras(bundle)
                .putExtra(KEY_GAME_ID, gameId)
                .putExtra(KEY_CHANNEL_ID, channelId)
                .putExtra(KEY_SDK_VERSION, SdkInfo.sdkVersion)
                .putExtra(KEY_CALLER_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Returns false when the intent holds no response that this SDK knows. */
    public boolean handleIntent(Intent intent, ZMApiHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.getInt(KEY_COMMAND_TYPE) != 1) {
            return false;
        }
        handler.onResp(new SendAuth.Resp(extras));
        return true;
    }
}
