/*
 * Builds one OkHttpClient on first use, with connect and read timeouts taken in seconds from
 * PushConfig. Later changes to those settings do not affect a client that has already been built.
 */
package com.zallarix.pushservice.sdk.global;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientFactory {
    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.connectTimeout(PushConfig.connectTimeout, TimeUnit.SECONDS);
            builder.readTimeout(PushConfig.readTimeout, TimeUnit.SECONDS);
            client = builder.build();
        }
        return client;
    }
}
