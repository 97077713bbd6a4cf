/*
 * Builds a POST login that sends a Facebook access token as its single form parameter and reads
 * the response as a UserLogin; the URL is the endpoint joined with the fixed login path.
 */
package com.daltaro.net;

import com.daltaro.model.UserLogin;
import com.evlalio.net.RequestMethod;

/**
 * Facebook login request.
 */
class LoginFacebookRequest extends ApiRequest<UserLogin> {

	private static final String URI = "/api/login/facebook";

	private String mAccessToken;

	public LoginFacebookRequest(String token) {
		super(UserLogin.class);
		setRequestUri(URI);
		setRequestMethod(RequestMethod.POST);
		mAccessToken = token;
	}

	@Override
	protected String prepareUrlString() {
		return mEndpoint + URI;
	}

	@Override
	protected String getParamString() {
		return "facebook_access_token=" + mAccessToken;
	}

}
