/*
 * Opens remixing for the sequence of a stream cell that is still reachable, with its inner view
 * and false as the last argument; otherwise the click does nothing.
 */
package com.daltaro.placeholder;

import android.app.Activity;
import android.view.View;

import com.daltaro.VictoriousHelper;

public class MemeClickListener extends WeakClickListener {

    MemeClickListener(StreamItemView streamItem) {
        super(streamItem);
    }

    @Override
    public void onClick(View v) {
        if (viewRef.get() != null) {
            StreamItemView streamItem = viewRef.get();
            VictoriousHelper.remixSequence((Activity) streamItem.getContext(), streamItem.getSequence(), streamItem.innerView, false);
        }
    }

}
