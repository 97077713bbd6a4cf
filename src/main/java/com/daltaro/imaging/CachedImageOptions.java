package com.daltaro.imaging;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Singleton subclass of universal-image-loader's ImageLoader class.
 *
 */
public class CachedImageOptions extends ImageLoader {

    /**
     * Package-private so only the holder class in this package builds the instance.
     */
    CachedImageOptions() { }

    /**
     * Get an instance of this singleton.
     *
     * @return  The CachedImageOptions instance
     */
    public static CachedImageOptions getInstance() {
        // The holder class is loaded on first access, so the instance is created lazily and the
        // JVM's class initialization makes creation happen once.
        return CachedImageOptionsHolder.INSTANCE;
    }

}
