package com.daltaro.imaging;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Single image loader instance of the app
 */
public class AppImageLoader extends ImageLoader {

    /** Hide the constructor
     */
    AppImageLoader() {
        super();
    }

    /**
     * Every call returns the same instance, held by ImageLoaderHolder.
     */
    public static AppImageLoader getInstance() {
        return ImageLoaderHolder.instance;
    }
}
