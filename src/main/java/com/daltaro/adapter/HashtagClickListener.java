/*
 * Opens the hashtag stream for a tapped label. It takes the raw tag that HashtagItemView.bind
 * stored as the view's tag, and uses the row's checked state as the following flag. The adapter's
 * context must be an Activity.
 */
package com.daltaro.adapter;

import android.app.Activity;
import android.view.View;

import com.daltaro.fragments.HashtagStreamFragment;
import com.daltaro.model.Hashtag;

class HashtagClickListener implements View.OnClickListener {
    final HashtagItemView itemView;

    HashtagClickListener(HashtagItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        Hashtag hashtagInfo = new Hashtag();
        hashtagInfo.setTag((String) v.getTag());
        hashtagInfo.setIsFollowing(itemView.adapter.isSelected(itemView.position));
        HashtagStreamFragment.showHashtagStream(((Activity) itemView.adapter.ctx).getFragmentManager(), hashtagInfo);
    }
}
