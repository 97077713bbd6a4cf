/*
 * Page transformer for MarqueeViewTwo for pages strictly between -1 and 1. It first has the owner
 * set that page's background layer alpha and caption, then tilts and shifts the page content along
 * damped curves that return to zero at centre.
 */
package com.daltaro.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.daltaro.Styles;

class MarqueeTwoPageTransformer implements ViewPager.PageTransformer {

    int offset;
    final MarqueeViewTwo marquee;

    MarqueeTwoPageTransformer(MarqueeViewTwo marquee) {
        super();
        this.marquee = marquee;
        offset = -1;
    }

    @SuppressWarnings("SuspiciousSignumMethodCall")
    @Override
    public void transformPage(View view, float position) {
        if(position <= -1f || !(position < 1f)) {
            return;
        }

        marquee.updateLayerAlpha(view, position);
        marquee.updateCaption(view, position);

        View contentView = marquee.adapter.getContentView(view);

        // Rotation affect.
        double q = position;
        // Damped sine: at position 0.5 the argument is 1.5π, so the tilt is 30 × (-1 / 4.71) ≈
        // -6.4 degrees, signed by the swipe direction.
        double rotationFactor = (1 - Math.abs(q)) * 3 * Math.PI;
        float h = 30 * (float) (Math.sin(rotationFactor) / rotationFactor);
        float rotation = h * Math.signum(position);
        contentView.setRotation(rotation);

        // Translate affect.
        float r = (int) (-1 * offset * Math.sin(Math.PI * (1 - Math.abs(q))) * Math.signum(q));
        // The shift peaks halfway through a swipe: with offset 100 and position 0.5, sin(π/2) = 1
        // gives -100 px.
        contentView.setTranslationX(r);

        if (position == 0.0) {
            contentView.setRotation(0f);
            contentView.setTranslationX(0f);

            // offset stays at -1, which limits the shift to 1 px, until a page first settles at 0
            // and the style offset is read.
            if (offset == -1) {
                offset = Styles.marqueeOffset;
            }
        }
    }
}
