package com.zallarix.permission;

/**
 * The answer to PermissionManager.RequestPermission, one call per permission. The game's C#
 * implements it (through AndroidJavaProxy) and hands it in.
 */
public interface ICallBack {
    void PermissionGranted(String permission);

    void PermissionDenied(String permission);

    void PermissionDeniedAndDotAsk(String permission);
}
