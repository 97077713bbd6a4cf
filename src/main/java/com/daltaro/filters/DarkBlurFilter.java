/*
 * Blur at the default radius 17, tinted black with a caller-chosen alpha.
 */
package com.daltaro.filters;

import android.graphics.Color;

public class DarkBlurFilter extends BlurFilter {

    public DarkBlurFilter(String key, int alpha) {
        super(key, alpha, Color.BLACK);
    }
}
