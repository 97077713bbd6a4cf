package com.daltaro.imaging;

import android.graphics.Bitmap;

import com.daltaro.Styles;

/**
 * Bitmap processor that scales a loaded bitmap to the given width and height
 */
public class ResizeBitmapProcessor implements com.nostra13.universalimageloader.core.process.BitmapProcessor {

    private final int width;
    private final int height;

    /**
     * The size is fixed at construction and applied to every bitmap this processor sees.
     */
    public ResizeBitmapProcessor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap process(Bitmap bm) {
        // Scaling is left to Styles.scaleBitmap; this class adds no aspect ratio rule of its own.
        return Styles.scaleBitmap(bm, width, height);
    }
}
