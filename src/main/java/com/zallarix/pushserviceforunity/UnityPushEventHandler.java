/*
 * Receives push SDK events and forwards each one to two places: the Unity GameObject named
 * PushService through UnitySendMessage, and the optional Java handler stored in
 * PushServiceManager.EventHandler. For the Unity path, notification messages are flattened into
 * one string by PackMessage. The Java handler gets the fields separately or the whole message.
 */
package com.zallarix.pushserviceforunity;

import android.content.Context;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.PushEventHandler;
import com.zallarix.pushservice.sdk.PushResponse;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.unity3d.player.UnityPlayer;

public class UnityPushEventHandler extends PushEventHandler
{
    //(Title)_+_(Text)_+_(Date)_+_(Silent)
    public String PackMessage(String title,String text,long date,boolean silent)
    {
        // Example: title Hi, text Body, date 12345 and silent false give
        // Hi_+_Body_+_12345_+_false. Nothing is escaped, so the receiver can split the string
        // correctly only when title and text do not contain the separator.
        return title+"_+_"+text+"_+_"+String.valueOf(date)+"_+_"+String.valueOf(silent);
    }
    
    @Override
    public void onBindSuccessEvent(BoundApplicationInfo info, Context context) {
        // Only the device id is passed on, to both Unity and the Java handler.
        UnityPlayer.UnitySendMessage("PushService","OnBindSuccessEvent",info.deviceId);
        if(PushServiceManager.EventHandler!=null)
        {
            PushServiceManager.EventHandler.OnBindSuccessEvent(info.deviceId);
        }
    }
    @Override
    public void onClickCommonMessageEvent(final Bundle bundle, PushMessage message, Context context){
        // The superclass handling runs before anything is forwarded.
        super.onClickCommonMessageEvent(bundle,message,context);
        UnityPlayer.UnitySendMessage("PushService","OnClickCommonMessage",PackMessage(message.commonContentMessage.notificationTitle,message.commonContentMessage.notificationText,message.date,message.commonContentMessage.silent));
        if(PushServiceManager.EventHandler!=null)
        {
            PushServiceManager.EventHandler.OnClickCommonMessageEvent(message.commonContentMessage.notificationTitle,message.commonContentMessage.notificationText,message.date,message.commonContentMessage.silent);
        }
    }
    @Override
    public void onReceiveCustomMessageEvent(PushMessage message, Context context)
    {
        // Unity receives only the notification text, while the Java handler gets the full message.
        UnityPlayer.UnitySendMessage("PushService","OnReceiveCustomMessageEvent",message.commonContentMessage.notificationText);
        if(PushServiceManager.EventHandler!=null)
        {
            PushServiceManager.EventHandler.OnReceiveCustomMessageEvent(message);
        }
    }
    @Override
    public PushResponse onReceiveCommonMessageEvent(PushMessage message, Context context) {
        // The response is returned as constructed, with nothing set on it here.
        PushResponse response = new PushResponse();
        UnityPlayer.UnitySendMessage("PushService","OnReceiveCommonMessageEvent",PackMessage(message.commonContentMessage.notificationTitle,message.commonContentMessage.notificationText,message.date,message.commonContentMessage.silent));
        if(PushServiceManager.EventHandler!=null)
        {
            PushServiceManager.EventHandler.OnReceiveCommonMessageEvent(message.commonContentMessage.notificationTitle,message.commonContentMessage.notificationText,message.date,message.commonContentMessage.silent);
        }
        return response;
    }
}
