package com.daltaro.adapter;

import android.view.View;

/**
 * Holder for the header row at position 0.
 */
public class GifSearchHeaderHolder extends android.support.v7.widget.bk {

    public GifSearchHeaderHolder(View itemView) {
        super(itemView);
    }
}
