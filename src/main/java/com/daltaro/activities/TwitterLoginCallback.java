/*
 * Receives the result of the Twitter authorization that WorkspaceToggleListener starts from the
 * publish dialog. On success it stores the auth token and secret in user preferences and checks
 * the Twitter toggle. On failure it shows the Twitter data error message and logs the exception,
 * leaving the toggle unchecked.
 */
package com.daltaro.activities;

import android.widget.ToggleButton;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.Styles;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ErrorCode;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

class TwitterLoginCallback extends Callback<TwitterSession>
{
	final WorkspaceActivity activity;

	TwitterLoginCallback(WorkspaceActivity activity)
	{
		this.activity = activity;
	}

    @Override
    public void success(Result<TwitterSession> twitterSessionResult)
    {
        TwitterAuthToken token = twitterSessionResult.data.getAuthToken();
        
	    UserPreferences prefs = AppToolkit.getInstance().getPreferences();
	    // On a later toggle, WorkspaceToggleListener checks prefs.getTwitterAnyToken and
	    // getSecretAnyToken for both values before starting authorization again.
	    prefs.setTwitterFriendsToken(token.token);
	    prefs.setFriendsSecretToken(token.secret);
        
        ToggleButton button = (ToggleButton)activity.publishDialog
            .findViewById(R.id.twitter_toggle);
        // The lookup returns null when the publish dialog has no Twitter toggle.
        if (button != null)
            button.setChecked(true);
    }

    @Override
    public void failure(TwitterException exception)
    {
        Styles.showMessage(activity, ErrorCode.TWITTER_DATA_NOT_FOUND.getMessage());
        VictoriousHelper.logRequestError(exception);
    }
}
