/*
 * Produces a blurred, tinted, downscaled copy of a bitmap for use as an ImageFilter or a Universal
 * Image Loader BitmapProcessor. The input is shrunk to at most 250 pixels wide, blurred in place
 * and covered with a color rectangle at the given alpha. Filters compare and hash by key alone.
 */
package com.daltaro.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.evlalio.android.util.ImageFilter;
import com.evlalio.android.util.ImageOptions;

/**
 * RenderScript-based bitmap blur filter.
 */
public class BlurFilter implements com.nostra13.universalimageloader.core.process.BitmapProcessor, ImageFilter {
    private final String key;
    private final int radius;
    private final int color;
    private final int alpha;

    protected BlurFilter(String key, int alpha, int color) {
        this(key, alpha, color, 17);
    }

    protected BlurFilter(String key, int alpha, int color, int radius) {
        this.key = key;
        if (key == null) throw new NullPointerException("key cannot be null.");
        if (radius <= 0 || radius > 25) throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        this.alpha = alpha;
        this.color = color;
        this.radius = radius;
    }

    @Override
    public Bitmap filter(Bitmap bitmap, ImageOptions options) {
        // Downscale before blurring to save memory and time.
        float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
        // Aspect ratio is kept: a 1000x500 input gives ratio 0.5 and a 250x125 result, while a
        // 200x400 input keeps its 200x400 size.
        int size = Math.min(250, bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, (int) (ratio * size), false);

        // The U8_4 blur needs ARGB_8888, and if scaling returned the input itself, the copy keeps
        // the blur and tint off the caller's bitmap.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || bitmap == scaled) {
            scaled = scaled.copy(Bitmap.Config.ARGB_8888, true);
        }

        RenderScriptBlur.blur(scaled, scaled, radius);

        Canvas canvas = new Canvas(scaled);
        Paint paint = new Paint();
        paint.setColor(color);
        // setAlpha after setColor replaces the color's own alpha, so the tint strength comes only
        // from the alpha argument.
        paint.setAlpha(alpha);
        canvas.drawRect(0, 0, scaled.getWidth(), scaled.getHeight(), paint);

        return scaled;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return filter(bitmap, null);
    }

    /**
     * Radius, color and alpha are ignored, but the concrete class must match, so a DarkBlurFilter
     * and a LightBlurFilter with one key are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlurFilter other = (BlurFilter) o;
        return key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
