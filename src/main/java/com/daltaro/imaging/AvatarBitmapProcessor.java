package com.daltaro.imaging;

import android.graphics.Bitmap;

/**
 * Saves each loaded avatar bitmap to disk and returns it unchanged.
 */
class AvatarBitmapProcessor implements com.nostra13.universalimageloader.core.process.BitmapProcessor {

    /**
     * Saving happens as a side effect of loading; the bitmap is returned unchanged.
     */
    @Override
    public Bitmap process(Bitmap loadedBitmap) {
        AvatarUtils.saveAvatar(loadedBitmap);
        return loadedBitmap;
    }

}
