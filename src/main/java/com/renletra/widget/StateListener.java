/*
 * Callback that reports a boolean status together with an integer status code.
 */
package com.renletra.widget;

public interface StateListener
{
    void onStateChanged(boolean status, int statusCode);
}
