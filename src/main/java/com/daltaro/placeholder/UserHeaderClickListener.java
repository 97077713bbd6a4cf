/*
 * On click, opens a user profile: the parent user for a repost, otherwise the sequence's own user.
 */
package com.daltaro.placeholder;

import android.app.Activity;
import android.view.View;

import com.daltaro.VictoriousHelper;
import com.daltaro.model.User;

/**
 * Listens to user events for profile consumption
 */
public class UserHeaderClickListener implements View.OnClickListener {

    final AbstractSequenceView owner;

    protected UserHeaderClickListener(AbstractSequenceView v) {
        owner = v;
    }

    @Override
    public void onClick(View v) {
        // This choice is based only on whether the sequence is a repost, unlike the header's
        // attribution rules.
        User user = owner.sequence.isRepost() ? owner.sequence.getParentUser() : owner.sequence.getUser();
        // The owner's context must be an Activity for the fragment manager to be reached.
        VictoriousHelper.showUserFragment(((Activity) owner.getContext()).getFragmentManager(), user);
    }

}
