package com.daltaro.imaging;

/** Holds the instance returned by AppImageLoader.getInstance() */
class ImageLoaderHolder {
    /**
     * The holder class loads on first use, so the loader is created lazily and only once.
     */
    static final AppImageLoader instance = new AppImageLoader();
}
