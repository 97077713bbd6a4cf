/*
 * Page transformer for MarqueeViewOne that shifts each page's sequence area at half speed for a
 * parallax effect and fades out the description of the page that settles. It remembers the last
 * page to reach position 0. When another page settles, that older page's description is made
 * opaque again and its pending fade is cancelled.
 */
package com.daltaro.view;

import android.support.v4.view.ViewPager;
import android.view.View;

class MarqueeOnePageTransformer implements ViewPager.PageTransformer {

    final MarqueeViewOne owner;

    private View previousView;

    MarqueeOnePageTransformer(MarqueeViewOne owner) {
        super();

        this.owner = owner;
        previousView = null;
    }

    private void resetPreviousView() {
        View previousViewDescriptionContainer = owner.adapter.getDescriptionContainer(previousView);
        previousViewDescriptionContainer.setAlpha(1);
        previousViewDescriptionContainer.animate().cancel();
    }

    @Override
    public void transformPage(View view, float position) {
        int width = view.getWidth();
        if(position < -1 || !(position <= 1)) {
            return;
        }

        View sequenceContainer = owner.adapter.getSequenceContainer(view);
        if (sequenceContainer != null) {
            // Moves against the swipe by half the width, halved as an int: width 1080 at position
            // 0.5 gives -270.
            sequenceContainer.setTranslationX((width / 2) * -position);
        }

        if (position == 0) {
            if (previousView != null) {
                resetPreviousView();
            }

            // The fade waits 2000 ms, then takes 500 ms to reach full transparency.
            owner.adapter.getDescriptionContainer(view)
                .animate()
                .alpha(0)
                .setStartDelay(2000)
                .setDuration(500)
                .start();
            previousView = view;
        }
    }
}
