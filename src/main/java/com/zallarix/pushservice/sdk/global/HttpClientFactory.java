package com.zallarix.pushservice.sdk.global;

import a.w;

import java.util.concurrent.TimeUnit;

public class HttpClientFactory {
    private static w client;

    public static w getClient() {
        if (client == null) {
            w.a_2 builder = new w.a_2();

            builder.a(PushConfig.connectTimeout, TimeUnit.SECONDS);
            builder.b(PushConfig.readTimeout, TimeUnit.SECONDS);
            client = builder.a();
        }
        return client;
    }
}
