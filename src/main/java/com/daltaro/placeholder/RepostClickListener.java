/*
 * Reposts from a stream cell: the sequence is marked reposted and the icon rebound before the
 * request is sent. The weak reference is read once, so the cell cannot vanish between check and
 * use.
 */
package com.daltaro.placeholder;

import android.app.Activity;
import android.view.View;

import com.daltaro.VictoriousHelper;

public class RepostClickListener extends WeakClickListener {

    RepostClickListener(StreamItemView streamItem) {
        super(streamItem);
    }

    @Override
    public void onClick(View v) {
        StreamItemView streamItem = viewRef.get();
        if (streamItem != null) {
            streamItem.sequence.setHasReposted(true);
            streamItem.bindRepostIcon();
            RepostCallback callback = new RepostCallback(this, streamItem);
            VictoriousHelper.repostSequence((Activity) streamItem.getContext(), streamItem.getSequence(), callback);
        }
    }
}
