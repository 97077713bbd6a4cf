/*
 * Pixel-level helpers: a chroma-key recolouring that returns a new bitmap, and a centring
 * calculation that fills a caller's Rect, optionally scaling the content down first.
 */
package com.evlalio.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Bitmap effects and placement helpers.
 */
public final class Effects {

   private Effects() {
   }

   /**
    * A copy of the bitmap in which the key color is replaced by the given color. How much of a
    * pixel is replaced falls off with its distance from the key: a pixel equal to the key is
    * replaced fully, one that differs by 1/falloff of the full range (in its most different
    * channel) or more is kept. Alpha is kept.
    */
   public static Bitmap createChromaKeyComposite(Bitmap source, int keyColor, int color, float falloff) {
      final int width = source.getWidth();
      final int height = source.getHeight();
      final int[] pixels = new int[width * height];
      // A stride equal to the width packs the rows end to end, so pixel (x, y) sits at y * width +
      // x.
      source.getPixels(pixels, 0, width, 0, 0, width, height);

      final int kr = Color.red(keyColor), kg = Color.green(keyColor), kb = Color.blue(keyColor);
      final int cr = Color.red(color), cg = Color.green(color), cb = Color.blue(color);
      for (int i = 0; i < pixels.length; i++) {
         final int p = pixels[i];
         final int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
         // The distance is the largest single-channel difference, 0 to 255.
         final int distance = Math.max(Math.abs(r - kr), Math.max(Math.abs(g - kg), Math.abs(b - kb)));
         // With falloff 4, a distance of 32 gives 32 / 255 * 4 ≈ 0.50, so the result is about half
         // key colour and half original; any distance of 64 or more keeps the pixel. A falloff of
         // 0 replaces every pixel.
         final float keep = Math.min(1f, distance / 255f * falloff);
         // keep 0 gives the replacement colour and keep 1 the original, with linear mixing between
         // them.
         pixels[i] = Color.argb(Color.alpha(p),
            Math.round(cr + (r - cr) * keep),
            Math.round(cg + (g - cg) * keep),
            Math.round(cb + (b - cb) * keep));
      }
      // The source bitmap is left unchanged.
      final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      result.setPixels(pixels, 0, width, 0, 0, width, height);
      return result;
   }

   /**
    * Puts into out the bounds of a content of the given size centered in the given area; with
    * shrinkToFit, content larger than the area is first scaled down to fit, keeping its aspect
    * ratio.
    */
   public static void calcCenter(int areaWidth, int areaHeight, int contentWidth, int contentHeight, boolean shrinkToFit, Rect out) {
      int w = contentWidth;
      int h = contentHeight;
      // The positive-size check keeps the division from running on a zero width or height.
      if (shrinkToFit && (w > areaWidth || h > areaHeight) && w > 0 && h > 0) {
         // Area 100x50 and content 200x50 give scale min(0.5, 1.0) = 0.5, so the content becomes
         // 100x25 and is placed at left 0, top 12.
         final float scale = Math.min((float)areaWidth / w, (float)areaHeight / h);
         w = Math.round(w * scale);
         h = Math.round(h * scale);
      }
      // Without shrinking, larger content gets a negative left or top and overhangs both sides
      // equally.
      out.left = (areaWidth - w) / 2;
      out.top = (areaHeight - h) / 2;
      out.right = out.left + w;
      out.bottom = out.top + h;
   }

}
