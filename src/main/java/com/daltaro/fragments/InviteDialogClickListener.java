/*
 * Forwards a click on the empty-state message's invite button to FindFriendsFragment.shareInvite.
 */
package com.daltaro.fragments;

import android.view.View;

class InviteDialogClickListener implements View.OnClickListener {

    final FindFriendsFragment fragment;

    InviteDialogClickListener (FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick (View v) {
        fragment.shareInvite ();
    }
}
