/*
 * Holds the inflated header row at position 0 and binds no data.
 */
package com.daltaro.adapter;

import android.view.View;

public class GifSearchHeaderHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

    public GifSearchHeaderHolder(View itemView) {
        super(itemView);
    }
}
