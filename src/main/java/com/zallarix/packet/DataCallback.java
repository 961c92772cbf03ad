/*
 * Two-outcome callback, onSuccess or onFailure, with no details attached.
 */
package com.zallarix.packet;

public interface DataCallback {
    void onSuccess();

    void onFailure();
}
