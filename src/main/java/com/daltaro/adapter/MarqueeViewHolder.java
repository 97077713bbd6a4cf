/*
 * Wraps a marquee view as a RecyclerView holder; the view passed in must be a BaseMarqueeView or
 * the cast throws ClassCastException.
 */
package com.daltaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltaro.view.BaseMarqueeView;

class MarqueeViewHolder extends RecyclerView.ViewHolder {
    BaseMarqueeView marqueeView;

    public MarqueeViewHolder(final View view) {
        super(view);
        marqueeView = (BaseMarqueeView) view;
    }
}
