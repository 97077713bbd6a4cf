/*
 * Forwards a click on the add-all button to FindFriendsFragment.followAll for the current tab.
 */
package com.daltaro.fragments;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final FindFriendsFragment fragment;

    RefreshClickListener (FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick (View v) {
        fragment.followAll ();
    }
}
