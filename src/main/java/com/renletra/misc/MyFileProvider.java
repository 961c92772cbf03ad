package com.renletra.misc;

import android.support.v4.content.FileProvider;

/**
 * The app's FileProvider, registered at "<package>.fileprovider"; hands out content URIs for the
 * files that the photo, camera, share and install calls pass to other apps.
 */
public class MyFileProvider extends FileProvider {
}
