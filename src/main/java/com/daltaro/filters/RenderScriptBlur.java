/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur, copying the input into an allocation
 * first so the output may be the input bitmap itself, as BlurFilter passes it.
 */
package com.daltaro.filters;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.evlalio.android.Kit;

public class RenderScriptBlur {
    /**
     * One shared RenderScript context, created from the app context when the class loads.
     */
    private static RenderScript renderScript = RenderScript.create(Kit.getAppContext());

    public static void blur(Bitmap in, Bitmap out, float radius) {
        Allocation input = Allocation.createFromBitmap(renderScript, in);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(out);
    }
}
