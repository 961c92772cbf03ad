package com.zallarix.pushserviceforunity;

import com.zallarix.pushservice.sdk.shared.data.PushMessage;

/**
 * The game's push event callbacks. Unity's C# implements it (AndroidJavaProxy) and hands it to
 * PushServiceManager.Init.
 */
public interface IEventHandler {
    void OnBindSuccessEvent(String deviceId);

    void OnClickCommonMessageEvent(String title, String text, long date, boolean silent);

    void OnReceiveCustomMessageEvent(PushMessage message);

    void OnReceiveCommonMessageEvent(String title, String text, long date, boolean silent);
}
