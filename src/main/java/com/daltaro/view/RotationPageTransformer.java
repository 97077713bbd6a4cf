/*
 * Page transformer for StreamMarqueeView for pages strictly between -1 and 1. It lets the owner
 * update its caption, then turns the page content about its vertical axis.
 */
package com.daltaro.view;

import android.support.v4.view.ViewPager;
import android.view.View;

class RotationPageTransformer implements ViewPager.PageTransformer {

    final StreamMarqueeView owner;

    RotationPageTransformer(StreamMarqueeView owner) {
        super();

        this.owner = owner;
    }

    @Override
    public void transformPage(View view, float position) {
        if (position <= -1f || !(position < 1f)) {
            return;
        }

        owner.updateCaption(view, position);

        // Rotation affect.
        float rotationAngle = -15 * position;

        View contentView = owner.adapter.getContentView(view);
        // Turns the content -15 degrees per page of offset, so position 0.5 gives -7.5 degrees.
        contentView.setRotationY(rotationAngle);
    }
}
