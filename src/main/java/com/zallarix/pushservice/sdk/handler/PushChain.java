/*
 * Ordered list of push handlers that are tried one after another. startChain resets the cursor,
 * and handleNext passes the next handler to PushHandler.dispatch, which calls handleNext again
 * when that handler is unsupported. The first supported handler ends the walk.
 */
package com.zallarix.pushservice.sdk.handler;

import java.util.ArrayList;
import java.util.List;

import com.zallarix.pushservice.sdk.log.Logger;

public class PushChain {
    /**
     * Position of the next handler to try; startChain resets it to 0, so every start begins again
     * from the first handler.
     */
    private int index = 0;
    private List<PushHandler> handlers = new ArrayList<>();

    PushChain(List<PushHandler> newHandlers) {
        if (null != newHandlers) {
            handlers.addAll(newHandlers);
        }

        StringBuilder builder = new StringBuilder();
        for(PushHandler handler : handlers) {
            builder.append(", ").append(handler.getName());
        }

        Logger.debug("PushChain", "create handler chain, [" + builder.toString() + "]");
    }

    void startChain(PushConfig config) {
        index = 0;
        handleNext(config);
    }

    void handleNext(PushConfig config) {
        // Reached when every handler has been skipped as unsupported, or when the list is empty.
        if (index >= handlers.size()) {
            Logger.error("PushChain", "no handler to handle push.");
            return;
        }
        PushHandler handler = handlers.get(index);
        index++;
        handler.dispatch(this, config);
    }
}
