package com.daltaro.adapter;

/**
 * Callbacks for a page change and for a refresh request.
 */
public interface ActionListener2 {
    public void onPageSelected(int position);
    /**
     * Callback for refresh.
     */
    public void onRefresh();
}
