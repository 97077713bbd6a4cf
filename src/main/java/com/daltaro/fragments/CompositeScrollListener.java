/*
 * Forwards every scroll callback from one AbsListView to a list of listeners, in the order they
 * were added. Subclasses build it through the protected constructor and register listeners with
 * the protected addListener.
 */
package com.daltaro.fragments;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows multiple scroll listeners to be set to a single listener site.
 */
public class CompositeScrollListener implements AbsListView.OnScrollListener {

    /**
     * Kept in insertion order, and duplicates are not filtered, so a listener added twice is
     * called twice per event.
     */
    private final List<AbsListView.OnScrollListener> listeners;

    protected CompositeScrollListener() {
        listeners = new ArrayList<AbsListView.OnScrollListener>();
    }

    protected void addListener(AbsListView.OnScrollListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }
}
