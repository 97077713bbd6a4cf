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
import com.twitter.sdk.android.core.TwitterAuthToken;

/**
 * Stores the Twitter credentials and logs in with them after a Twitter login.
 */
public class TwitterLoginCallback extends com.twitter.sdk.android.core.f<com.twitter.sdk.android.core.ac> {

	private final Activity activity;

	/** Constructor
	 * @param activity the parent activity
	 */
	public TwitterLoginCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.twitter.sdk.android.core.s<com.twitter.sdk.android.core.ac> result) {
		com.twitter.sdk.android.core.ac session = result.a;
		TwitterAuthToken token = session.b();
		String twitterToken = token.b;
		String secretToken = token.c;

		// user id
		String twitterUserId = Utils.toString(session.a());

		UserPreferences userPrefs = AppToolkit.getInstance().getPreferences();
		userPrefs.setTwitterToken(twitterToken);
		userPrefs.setSecretToken(secretToken);
		userPrefs.setTwitterUserId(twitterUserId);
		// The account type is stored before login begins.
		userPrefs.setAccountType(ShareTarget.TWITTER);

		Model.getInstance().loginTwitter(twitterToken, secretToken, twitterUserId);
	}

	@Override
	public void a(com.twitter.sdk.android.core.z exception) {
		Styles.showMessage(this.activity, ErrorCode.TWITTER_DATA_NOT_FOUND.getMessage());
		VictoriousHelper.logRequestError(exception);
	}

}
