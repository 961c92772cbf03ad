/*
 * Static bridge that Unity scripts call to start the push SDK. Init stores the script-side event
 * handler and builds a PushConfig against the current Unity activity with only the channels its
 * arguments enable. It then starts the SDK with UnityPushEventHandler as the handler class, which
 * later reads EventHandler to forward events.
 */
package com.zallarix.pushserviceforunity;

import android.app.Activity;

import com.zallarix.pushservice.sdk.AppBindingStore;
import com.zallarix.pushservice.sdk.handler.PushConfig;
import com.zallarix.pushservice.sdk.handler.PushStarter;
import com.unity3d.player.UnityPlayer;

public class PushServiceManager
{
    
    public static String GetVersion(){
        return  AppBindingStore.getVersion();
    }
    
    /**
     * Read by UnityPushEventHandler on every event; while it is null, events reach Unity only
     * through UnitySendMessage.
     */
    public static IEventHandler EventHandler = null;
    
    public  static void Init(IEventHandler eventHandler,boolean enableFcm,
                             boolean enableVivo,boolean enableHuawei,
                             String xiaomiAppId,String xiaomiAppKey,
                             String meizuAppId, String meizuAppkey,
                             String oppoAppKey,String oppoAppSecret,
                             boolean isMixMode, boolean isDebugMode)
    {
        EventHandler = eventHandler;
        PushConfig.Builder builder = new PushConfig.Builder(getUnityActivity());
        if(enableFcm)
            builder.addFcm();
        // This channel is added only when its flag is true, and that same flag is passed to it.
        if(enableHuawei)
            builder.addHuawei(enableHuawei);
        // Channels configured by an id and key pair are added only when both strings are
        // non-empty; one missing value leaves the channel out.
        if(!IsNullOrEmpty(xiaomiAppId) && !IsNullOrEmpty(xiaomiAppKey) )
        {
            builder.addXiaomi(xiaomiAppId,xiaomiAppKey);
        }
        if(!IsNullOrEmpty(meizuAppId) && !IsNullOrEmpty(meizuAppkey) )
        {
            builder.addMeizu(meizuAppId,meizuAppkey);
        }
        if(!IsNullOrEmpty(oppoAppKey) && !IsNullOrEmpty(oppoAppSecret) )
        {
            builder.addOppo(oppoAppKey, oppoAppSecret);
        }
        if(enableVivo) builder.addVivo();
        builder.setMixMode(isMixMode);
        builder.setDebugMode(isDebugMode);
        // The config is built on the calling thread and captured as final for the UI-thread
        // runnable.
        final PushConfig config = builder.build();
        // Unity calls from its own thread; a handler's permission request needs the UI thread.
        getUnityActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PushStarter.start(UnityPushEventHandler.class, config);
            }
        });
    }
    
    /**
     * Treats null and zero-length strings as empty; a whitespace-only string counts as non-empty.
     */
    public static boolean IsNullOrEmpty(String value)
    {
        if(value==null)
            return true;
        return  value.isEmpty();
    }
    public static Activity getUnityActivity(){
        // Returns whatever activity Unity currently exposes; Init calls methods on it, so it must
        // be non-null.
        return  UnityPlayer.currentActivity;
    }
}
