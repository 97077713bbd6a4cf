/*
 * Handles a Twitter login result. On success it saves the session's token, secret and user id in
 * the app preferences, marks the account type as Twitter, and logs in to the model with the same
 * three values. On failure it shows a message and logs the exception.
 */
package com.daltaro.imaging;

import android.app.Activity;

import com.daltaro.AppToolkit;
import com.daltaro.Styles;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ErrorCode;
import com.daltaro.fragments.ShareTarget;
import com.daltaro.model.Model;
import com.evlalio.util.Utils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stores the Twitter credentials and logs in with them after a Twitter login.
 */
public class TwitterLoginCallback extends Callback<TwitterSession> {

	private final Activity activity;

	/** Constructor
	 * @param activity the parent activity
	 */
	public TwitterLoginCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void success(Result<TwitterSession> result) {
		TwitterSession session = result.data;
		TwitterAuthToken token = session.getAuthToken();
		// The token and secret are both passed on to the model login below.
		String twitterToken = token.token;
		String secretToken = token.secret;

		// user id
		String twitterUserId = Utils.toString(session.getUserId());

		UserPreferences userPrefs = AppToolkit.getInstance().getPreferences();
		userPrefs.setTwitterToken(twitterToken);
		userPrefs.setSecretToken(secretToken);
		userPrefs.setTwitterUserId(twitterUserId);
		userPrefs.setAccountType(ShareTarget.TWITTER);

		Model.getInstance().loginTwitter(twitterToken, secretToken, twitterUserId);
	}

	@Override
	public void failure(TwitterException exception) {
		// The same not-found message is shown for any failure, whatever the exception.
		Styles.showMessage(this.activity, ErrorCode.TWITTER_DATA_NOT_FOUND.getMessage());
		VictoriousHelper.logRequestError(exception);
	}

}
