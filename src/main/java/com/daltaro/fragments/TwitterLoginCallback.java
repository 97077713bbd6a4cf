/*
 * Completes the Twitter authorization started by importTwitterFriends. On success it saves the
 * session's token and secret as the friends-only pair and requests the friends with them. On
 * failure it hides the loading panel, shows an error message and logs the exception.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.view.View;

import com.daltaro.AppToolkit;
import com.daltaro.Styles;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ErrorCode;
import com.daltaro.net.Requests;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

class TwitterLoginCallback extends Callback<TwitterSession> {

    final FindFriendsFragment fragment;
    private final Activity activity;

    public TwitterLoginCallback (FindFriendsFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void success (Result<TwitterSession> result) {
        TwitterAuthToken token = result.data.getAuthToken();
        String authToken = token.token;
        String secret = token.secret;

        UserPreferences preferences = AppToolkit.getInstance().getPreferences();
        // The pair is stored before the request. A later import then finds it and skips
        // authorization whenever the account type is not Twitter.
        preferences.setTwitterFriendsToken(authToken);
        preferences.setFriendsSecretToken(secret);

        // The loading panel stays visible until TwitterFriendsCallback answers.
        Requests.getTwitterFriends(new TwitterFriendsCallback(fragment), authToken, secret);
    }

    @Override
    public void failure (TwitterException exception) {
        fragment.loadingPanel.setVisibility (View.GONE);
        Styles.showMessage (activity, ErrorCode.TWITTER_DATA_NOT_FOUND.getMessage ());
        VictoriousHelper.logRequestError (exception);
    }

}
