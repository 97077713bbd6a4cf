/*
 * Blur at the default radius 17 with a white tint at alpha 100.
 */
package com.daltaro.filters;

import android.graphics.Color;

public class LightBlurFilter extends BlurFilter {

    public LightBlurFilter(String key) {
        super(key, 100, Color.WHITE);
    }
}
