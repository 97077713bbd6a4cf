/*
 * Forwards a click on the Facebook tab's connect button to
 * FindFriendsFragment.importFacebookFriends.
 */
package com.daltaro.fragments;

import android.view.View;

class FacebookImportClickListener implements View.OnClickListener {

    final FindFriendsFragment fragment;

    FacebookImportClickListener (FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick (View v) {
        fragment.importFacebookFriends ();
    }
}
