package com.daltaro.net;

/**
 * Request to log in using Twitter.
 */
class LoginTwitterRequest extends TwitterRequest {

	/**
	 * Create a login request using Twitter.
	 *
	 * @param twitterAccessToken  The user's Twitter access token to be used for the login
	 * @param twitterAccessSecret The user's Twitter access secret to be used for the login
	 * @param twitterId           The user's Twitter id
	 */
	public LoginTwitterRequest(String twitterAccessToken, String twitterAccessSecret,
	   String twitterId) {
		super(twitterAccessToken, twitterAccessSecret, twitterId);
		// Reuses the Twitter credential handling of the parent and only swaps in the login path.
		setRequestUri("/api/login/twitter");
	}
}
