/*
 * Listener for a selected page position and for a refresh request.
 */
package com.daltaro.adapter;

/**
 * Callbacks for a page change and for a refresh request.
 */
public interface PaginationListener {
    public void onPageSelected(int position);
    /**
     * Callback for refresh.
     */
    public void onRefresh();
}
