/*
 * Opens remixing for the sequence of a still-live stream cell, passing its inner view and true as
 * the final flag; a cleared cell ignores the click.
 */
package com.daltaro.placeholder;

import android.app.Activity;
import android.view.View;

import com.daltaro.VictoriousHelper;

public class GifClickListener extends WeakClickListener {

    GifClickListener(StreamItemView streamItem) {
        super(streamItem);
    }

    @Override
    public void onClick(View v) {
        if (viewRef.get() != null) {
            StreamItemView streamItem = viewRef.get();
            VictoriousHelper.remixSequence((Activity) streamItem.getContext(), streamItem.getSequence(), streamItem.innerView, true);
        }
    }

}
