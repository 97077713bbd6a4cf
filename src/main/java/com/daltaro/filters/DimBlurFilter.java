/*
 * Blur at radius 10 with a black tint at alpha 80.
 */
package com.daltaro.filters;

import android.graphics.Color;

public class DimBlurFilter extends BlurFilter {

    public DimBlurFilter(String key) {
        super(key, 80, Color.BLACK, 10);
    }
}
