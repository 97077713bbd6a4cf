/*
 * Image-loader bitmap processor that blurs each bitmap with a LightBlurFilter built from the key
 * given at construction.
 */
package com.daltaro.imaging;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.daltaro.filters.LightBlurFilter;

public class KeyedBlurTransformation implements BitmapProcessor {

   private final String blurKey;

   public KeyedBlurTransformation(String blurKey) {

      // An empty key is rejected with the same NullPointerException as a null key.
      if (blurKey == null || blurKey.isEmpty()) {
         throw new NullPointerException("Blur key cannot be null.");
      }

      this.blurKey = blurKey;
   }

   @Override
   public Bitmap process(Bitmap bitmap) {
      LightBlurFilter blurFilter = new LightBlurFilter(blurKey);
      return blurFilter.filter(bitmap, null);
   }
}
