package com.daltaro.imaging;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Singleton subclass of universal-image-loader's ImageLoader class.
 *
 */
public class CircularImageOptions extends ImageLoader {

   /* Prevent external instantiation */
   CircularImageOptions() { }

   /**
    * Get an instance of this singleton.
    *
    * @return  The CircularImageOptions instance
    */
   public static CircularImageOptions getInstance() {
      // Same holder idiom as CachedImageOptions, with its own separate ImageLoader instance.
      return CircularImageOptionsHolder.INSTANCE;
   }

}
