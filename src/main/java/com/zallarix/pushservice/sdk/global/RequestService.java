package com.zallarix.pushservice.sdk.global;

import android.app.IntentService;
import android.content.Intent;

/**
 * PLACEHOLDER so that BroadcastUtil compiles: the issue-11 branch replaces this file with the
 * real RequestService.
 */
public class RequestService extends IntentService {
    public RequestService() {
        super("RequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
