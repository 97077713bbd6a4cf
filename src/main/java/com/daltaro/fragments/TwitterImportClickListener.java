package com.daltaro.fragments;

import android.view.View;

/**
 * The Twitter panel button. It starts the Twitter friends import.
 */
class TwitterImportClickListener implements View.OnClickListener {

    final FindFriendsFragment fragment;

    TwitterImportClickListener (FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick (View v) {
        fragment.importTwitterFriends ();
    }
}
