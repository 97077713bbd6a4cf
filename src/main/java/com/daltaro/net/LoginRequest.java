/*
 * Builds an email and password POST login whose response is read as a UserLogin; both values are
 * URL-encoded in the form body, and the password is copied onto the returned model after parsing.
 */
package com.daltaro.net;

import com.daltaro.model.UserLogin;
import com.evlalio.net.RequestMethod;
import com.evlalio.util.Utils;

/**
 * Login request.
 */
class LoginRequest extends ApiRequest<UserLogin> {

	private static final String URI = "/api/login";

	private String mEmail, mPassword;

	public LoginRequest(String email, String password) {
		super(UserLogin.class);
		setRequestUri(URI);
		setRequestMethod(RequestMethod.POST);
		mEmail = email;
		mPassword = password;
	}

	@Override
	protected String getParamString() {
		return "email=" + Utils.urlEncode(mEmail) + "&password=" + Utils.urlEncode(mPassword);
	}

	/**
	 * Stores the password used for this request on the returned login model.
	 */
	@Override
	protected UserLogin processData(String resultText) {
		// The superclass must return a non-null model here, or setPassword below throws a
		// NullPointerException.
		final UserLogin result = super.processData(resultText);
		result.setPassword(mPassword);
		return result;
	}
}
