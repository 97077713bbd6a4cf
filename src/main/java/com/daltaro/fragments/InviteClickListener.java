/*
 * Forwards a click on the top bar's invite button to FindFriendsFragment.shareInvite.
 */
package com.daltaro.fragments;

import android.view.View;

class InviteClickListener implements View.OnClickListener {

    final FindFriendsFragment fragment;

    InviteClickListener (FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick (View v) {
        fragment.shareInvite ();
    }
}
