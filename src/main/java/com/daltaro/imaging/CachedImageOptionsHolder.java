package com.daltaro.imaging;

/**
 * Private class to hold the actual singleton instance.
 *
 */
class CachedImageOptionsHolder {

    /* Instantiate the singleton */
    static final CachedImageOptions INSTANCE = new CachedImageOptions();

}
