/*
 * Holds the settings for one push start: the context, the handler chain, and the mix and debug
 * flags. Builder keeps vendor handlers in the order its add methods are called. build() appends a
 * CustomPushHandler fallback at the end when none was added, then wraps the list in a PushChain.
 * PushStarter reads the flags and starts the chain.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.zallarix.pushservice.sdk.log.Logger;

public class PushConfig {
    private Context context = null;
    private PushChain chain = null;
    private String tag;
    private boolean  mixMode = false;
    private boolean debugMode = false;
    Context getContext() {
        return context;
    }
    PushChain getChain() {
        return chain;
    }
   boolean getMixMode(){return mixMode;}
    boolean getDebugMode(){return debugMode;}

    public static class Builder {
        private PushConfig config = null;
        /**
         * Becomes true once any added handler is a CustomPushHandler; none of the public add
         * methods adds one, so build() appends the fallback.
         */
        private boolean hasCustomHandler = false;
        private List<PushHandler> handlerList = new ArrayList<>();
        private boolean addDefaultHandler = true;

        public Builder(Context context) {
            this.config = new PushConfig();
            this.config.context = context;
        }

        /**
         * The call order here becomes the priority order, because the chain tries the first-added
         * handler first.
         */
        private Builder addHandler(PushHandler handler) {
            this.hasCustomHandler = hasCustomHandler || (handler instanceof CustomPushHandler);
            handlerList.add(handler);
            return this;
        }
        public Builder addVivo() {
            return this.addHandler(new VivoPushHandler(this.config.getContext()));
        }

        public Builder addXiaomi(String appId, String appKey) {
            return this.addHandler(new XiaomiPushHandler(appId, appKey));
        }

        public Builder addHuawei(boolean legacyMode) {
            return this.addHandler(new HuaweiPushHandler(legacyMode));
        }

        public Builder addFcm() {
            return this.addHandler(new FcmPushHandler());
        }

        public Builder addMeizu(String appId, String appKey) {
            return this.addHandler(new MeizuPushHandler(appId, appKey));
        }
        public Builder setMixMode(boolean v){
            this.config.mixMode =v;
            return this;
        }
        public Builder addOppo(String appKey,String appSecret){
            return  this.addHandler(new OppoPushHandler(this.config.getContext(),appKey,appSecret));
        }

        public Builder setDebugMode(boolean v){
            this.config.debugMode = v;
            return this;
        }

        public PushConfig build() {
            // Logger is set up before the chain is created, because the PushChain constructor logs
            // the handler names.
            Logger.init(config.getContext(), config.tag);
            // Example: calling addXiaomi and then addFcm yields the chain [xiaomi, fcm, custom].
            if (!hasCustomHandler && addDefaultHandler) {
                handlerList.add(new CustomPushHandler());
            }

            this.config.chain = new PushChain(handlerList);
            return this.config;
        }
    }
}
