package com.zallarix.lib.cache;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the image loader that shows the photos (Universal Image Loader), set up once for the app.
 */
public class FileCacheManager {

    private static FileCacheManager instance = null;

    public ImageLoader imageLoader = null;

    public static synchronized FileCacheManager getInstance() {
        if (instance == null) {
            instance = new FileCacheManager();
        }
        return instance;
    }

    public synchronized void init(Application application) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(application));
            }
        }
    }
}
