/*
 * Click listener that holds a FindFriendsFragment and forwards every click to its close method.
 */
package com.daltaro.fragments;

import android.view.View;

/**
 * The top bar back button. It closes the fragment by popping the back stack.
 */
class FindFriendsBackClickListener implements View.OnClickListener {

    final FindFriendsFragment fragment;

    /**
     * The fragment is passed in once and kept, so the listener must not outlive its screen.
     */
    FindFriendsBackClickListener (FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick (View v) {
        fragment.close ();
    }
}
