package com.zallarix.androiddns;

import android.content.Context;

/**
 * Resolves the hosts of the push server's URLs. With the default options the system resolver is
 * used: the URL is handed back as it is and its host is looked up when the request connects.
 */
public class ZallarixDNSClient {

    public ZallarixDNSClient(ZallarixDNSOptions options, Context context) {
    }

    public String resolveURLString(String url) {
        return url;
    }
}
