/*
 * Blurs a bitmap in place with the RenderScript intrinsic blur and returns the same bitmap object.
 * A RenderScript context is created on each call and destroyed in the finally block, so nothing is
 * held between calls.
 */
package com.daltaro.imaging;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.daltaro.AppToolkit;

/**
 * This class is a UniversalImageLoader transformation for bitmaps that uses
 * the RenderScript android library to blur the bitmap.
 *
 */
public class RenderScriptBlur implements BitmapProcessor {

   /**
    * The no-argument constructor uses this value of 25; ScriptIntrinsicBlur accepts radii above 0
    * up to 25, so a larger value passed in fails at setRadius.
    */
   private int radius = 25;

   public RenderScriptBlur() {
   }

   /**
    * This constructor accepts the blur radius argument.
    *
    * @param radius The blur radius.
    */
   public RenderScriptBlur(int radius) {
      this.radius = radius;
   }

   @Override
   public Bitmap process(Bitmap bitmap) {

      RenderScript renderScript = RenderScript.create(AppToolkit.getInstance().getContext());
      try {
         Allocation in = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
         Allocation out = Allocation.createTyped(renderScript, in.getType());

         // The check runs after the allocations are created; an unsupported bitmap still throws,
         // and the finally block destroys the context.
         if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new UnsupportedOperationException("RenderScript blur only supports ARGB_8888 configuration");
         }

         // U8_4 means four unsigned bytes per pixel, which matches the ARGB_8888 layout.
         ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
         theIntrinsic.setRadius(radius);
         theIntrinsic.setInput(in);
         theIntrinsic.forEach(out);

         // Writes the result back over the input pixels, so the caller's own bitmap comes back
         // blurred.
         out.copyTo(bitmap);

         return bitmap;
      } finally {
         renderScript.destroy();
      }
   }
}
