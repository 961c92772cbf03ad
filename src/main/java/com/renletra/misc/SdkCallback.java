package com.renletra.misc;

/**
 * What the host hands in (ForumView.setCallback): told when the forum closes and when the user
 * turns to the camera.
 */
public interface SdkCallback {

    void callBack();

    void onTakePhoto();
}
