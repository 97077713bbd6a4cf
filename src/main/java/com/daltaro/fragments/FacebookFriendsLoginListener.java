/*
 * Continues a Facebook import that had to ask for the friends permission first. Once login
 * succeeds it requests the friends with the current access token; if login fails it only hides the
 * loading panel that importFacebookFriends showed.
 */
package com.daltaro.fragments;

import android.view.View;

import com.facebook.AccessToken;
import com.daltaro.imaging.FacebookLoginListener;
import com.daltaro.net.Requests;

public class FacebookFriendsLoginListener implements FacebookLoginListener {

    final FindFriendsFragment fragment;

    public FacebookFriendsLoginListener(FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoggedIn() {
        // Reads the token only after the login has reported success, so the token comes from that
        // login.
        Requests.getFacebookFriends (new FacebookFriendsCallback (fragment),
                AccessToken.getCurrentAccessToken ().getToken ());
    }

    @Override
    public void onLoginFailed() {
        fragment.loadingPanel.setVisibility(View.GONE);
    }
}
