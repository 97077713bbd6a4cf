/*
 * Gives the top visible row of a list a parallax effect. On each scroll callback it measures how
 * far the first child sits above the list's top edge, then shifts that child down by a fraction of
 * the offset and optionally fades it. Before each capture the previously held view is reset to its
 * unshifted, opaque state.
 */
package com.daltaro.fragments;

import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class StreamScrollListener implements AbsListView.OnScrollListener {

    private float parallaxFactor;
    private float fadeFactor;
    private ListView listView;
    private View headerView;
    final MarqueeStreamFragment owner;

    public StreamScrollListener(MarqueeStreamFragment fragment, ListView listView) {
        owner = fragment;
        parallaxFactor = 1.9f;
        // The value -1 turns fading off; both fade checks compare against it.
        fadeFactor = -1.0f;
        this.listView = listView;
    }

    private void applyScrollOffset(int scrollOffset) {
        // With the factor 1.9, an offset of 190 shifts the view down 100 px, so it trails the
        // scroll.
        headerView.setTranslationY(scrollOffset / parallaxFactor);

        if (fadeFactor != -1.0f) {
            // With fadeFactor 2 and offset 100, alpha is 100 / 200 = 0.5.
            float alpha = scrollOffset <= 0 ? 1.0f : 100.0f / (((float) scrollOffset) * fadeFactor);
            headerView.setAlpha(alpha);
        }
        animateHeaderView();
    }

    private void onListScrolled() {
        if (listView.getChildCount() > 0) {
            // A top at -40 gives an offset of 40.
            int scrollOffset =  -listView.getChildAt(0).getTop();

            if (scrollOffset >= 0) {
                captureHeaderView();

                applyScrollOffset(scrollOffset);
            }
        }
    }

    private void captureHeaderView() {
        if (headerView != null) {
            resetHeaderView();
        }

        headerView = listView.getChildAt(0);
    }

    private void resetHeaderView () {
        headerView.setTranslationY(0.0f);
        if (fadeFactor != -1.0f) {
            headerView.setAlpha(1.0f);
        }
        animateHeaderView();
    }

    protected synchronized void animateHeaderView() {
        if (headerView != null) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setDuration(0);
            animationSet.setFillAfter(true);
            headerView.setAnimation(animationSet);
            animationSet.start();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onListScrolled();
    }
}
