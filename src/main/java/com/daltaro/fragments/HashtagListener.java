/*
 * Keeps a hashtag stream's follow flag and header icon in step with follow and unfollow events
 * from the shared model, but only when the event names that stream's tag.
 */
package com.daltaro.fragments;

import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.daltaro.model.Model.ModelListener;

class HashtagListener implements ModelListener
{
    final HashtagStreamFragment fragment;

    HashtagListener(HashtagStreamFragment f)
    {
        fragment = f;
    }

    @Override
    public void onModelFailure(Model m, Event e, Throwable t)
    {
    }

    @Override
    public void onModelChanged(Model m, Event e, Object p)
    {
        if (e == Event.HASHTAG_FOLLOWED || e == Event.HASHTAG_UNFOLLOWED)
        {
            // The payload matches with or without a leading '#', so a title of '#cats' reacts to a
            // payload of either 'cats' or '#cats'.
            if (fragment.title.equals(p) || fragment.title.equals("#" + (String) p))
            {
                fragment.following = e == Event.HASHTAG_FOLLOWED;
                fragment.updateFollowIcon();
            }
        }
    }
}
