/*
 * Scroll-listener base for list fragments. On each scroll callback it calls onRecycled on every
 * visible SequenceRenderer child that cannot autoplay, except while the list is flinging.
 * onScrollStateChanged turns the loadImagesEnabled flag off during a fling and back on for any
 * other state, and onScroll reads that flag.
 */
package com.daltaro.fragments;

import android.widget.AbsListView;

import com.daltaro.view.SequenceRenderer;

public abstract class ImageScrollFragment extends BaseFragment implements AbsListView.OnScrollListener {

    protected boolean loadImagesEnabled = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        for (int x = 0; x < view.getChildCount(); x++) {

            if (view.getChildAt(x) instanceof SequenceRenderer) {
                SequenceRenderer renderer = (SequenceRenderer) view.getChildAt(x);
                if (renderer != null && loadImagesEnabled) {
                    if (!renderer.canAutoplay()) {
                        renderer.onRecycled();
                    }
                }
            }
        }
    }

    // Renderers are left alone while the list is flinging
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollState == SCROLL_STATE_FLING) {
            loadImagesEnabled = false;
        } else {
            loadImagesEnabled = true;
        }
    }
}
