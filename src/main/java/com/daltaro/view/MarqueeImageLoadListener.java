/*
 * Puts a loaded bitmap into one layer of a MarqueeViewTwo background: the layer whose id equals
 * the page index is replaced, then the current page's layer alpha is reapplied.
 */
package com.daltaro.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.daltaro.callback.ImageLoadListener;

class MarqueeImageLoadListener extends ImageLoadListener {

    final int index;
    final MarqueeViewTwo marquee;

    MarqueeImageLoadListener(final MarqueeViewTwo marquee, final int index) {
        super();

        this.marquee = marquee;
        this.index = index;
    }

    @Override
    public void onBitmapLoaded(String imageUri, View view, Bitmap bitmap) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(marquee.getContext().getResources(), bitmap);
        // The image starts transparent so that a page that is not current stays hidden;
        // updateLayerAlpha(null, 0f) then makes the current page's layer fully opaque.
        bitmapDrawable.setAlpha(0);
        marquee.backgroundLayers.setDrawableByLayerId(index, bitmapDrawable);
        marquee.updateLayerAlpha(null, 0f);
    }
}
