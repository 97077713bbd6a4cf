/*
 * Requests a password reset: POSTs the URL-encoded email as a form and returns the reply map's
 * device_token as a string, which is "null" when the key is absent.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;
import com.evlalio.util.Utils;

import java.util.Map;

/**
 * {@link com.daltaro.net.ApiRequest} used to request a password reset
 */
class ForgotPwdRequest extends ApiRequest<String> {

	private static final String URI = "/api/password_reset_request";
	private final String email;

	public ForgotPwdRequest(String email) {
		super(Map.class);
		this.email = email;
		setRequestMethod(RequestMethod.POST);
		setRequestUri(URI);
	}

	/**
	 * The reply is parsed as a map by the parent and narrowed here to one string.
	 */
	@Override
	protected String processData(String data) {
		Map<?, ?> map = (Map<?, ?>) (Object) super.processData(data);
		return "" + map.get("device_token");
	}

	@Override
	protected String getParamString() {
		// The email is form-encoded.
		return "email=" + Utils.urlEncode(email);
	}
}
