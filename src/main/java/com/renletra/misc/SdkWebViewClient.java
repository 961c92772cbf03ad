package com.renletra.misc;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK screens' WebViewClient (a page and its links load in the WebView it serves).
 */
public class SdkWebViewClient extends WebViewClient {

    protected WebView webView;

    public SdkWebViewClient(WebView webView) {
        this.webView = webView;
    }

}
