/*
 * Gives a web page a set of bridge methods that all lead into one callback. Each name has two
 * overloads, one taking a string and one taking nothing. The no-argument overload passes "", so
 * the callback always receives a string. call then posts that string to the activity's UI thread.
 */
package com.renletra.widget;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * One object of the page's JS bridge: whichever of its methods the page calls, the JSON argument
 * (or "") reaches the callback on the UI thread. The method names are those that the screens'
 * log lines give for each object.
 */
public class JSKit {

    public static abstract class JSCallback {
        public abstract void onCall(String args);
    }

    private final Activity activity;
    private final JSCallback callback;

    public JSKit(Activity activity, JSCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Bridge methods run on a background thread of the WebView, so the callback is posted to the
     * UI thread. It therefore runs after the page's call has already returned.
     */
    private void call(final String args) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onCall(args);
            }
        });
    }

    /**
     * Every method does the same thing whatever its name. The callback receives only the argument,
     * not which method the page called.
     */
    @JavascriptInterface public void dissinputInputTool(String args) { call(args); }
    @JavascriptInterface public void dissinputInputTool() { call(""); }
    @JavascriptInterface public void showInputTool(String args) { call(args); }
    @JavascriptInterface public void showInputTool() { call(""); }
    @JavascriptInterface public void showInputToolWithParam(String args) { call(args); }
    @JavascriptInterface public void showInputToolWithParam() { call(""); }
    @JavascriptInterface public void swithNewWebView(String args) { call(args); }
    @JavascriptInterface public void swithNewWebView() { call(""); }
    @JavascriptInterface public void hideSoftInput(String args) { call(args); }
    @JavascriptInterface public void hideSoftInput() { call(""); }
    @JavascriptInterface public void hideTools(String args) { call(args); }
    @JavascriptInterface public void hideTools() { call(""); }
    @JavascriptInterface public void hideInputAndTools(String args) { call(args); }
    @JavascriptInterface public void hideInputAndTools() { call(""); }
    @JavascriptInterface public void hideInputAndSoft(String args) { call(args); }
    @JavascriptInterface public void hideInputAndSoft() { call(""); }
    @JavascriptInterface public void switchPhotoPreview(String args) { call(args); }
    @JavascriptInterface public void switchPhotoPreview() { call(""); }
    @JavascriptInterface public void closeCurrentWebView(String args) { call(args); }
    @JavascriptInterface public void closeCurrentWebView() { call(""); }
    @JavascriptInterface public void closeAllWebView(String args) { call(args); }
    @JavascriptInterface public void closeAllWebView() { call(""); }
    @JavascriptInterface public void photoSelect(String args) { call(args); }
    @JavascriptInterface public void photoSelect() { call(""); }
}
