package com.evlalio.android.util;

import android.graphics.Bitmap;

/**
 * Makes a new bitmap from a given one.
 */
public interface ImageFilter {

   Bitmap filter(Bitmap bitmap, ImageOptions options);

}
