package com.daltaro.imaging;

import android.graphics.Bitmap;

/**
 * Saves each loaded avatar bitmap to disk and returns it unchanged.
 */
class AvatarBitmapProcessor implements com.d.a.b.g.a_2 {

    /**
     * Saving happens as a side effect of loading; the bitmap is returned unchanged.
     */
    @Override
    public Bitmap a(Bitmap loadedBitmap) {
        AvatarUtils.saveAvatar(loadedBitmap);
        return loadedBitmap;
    }

}
