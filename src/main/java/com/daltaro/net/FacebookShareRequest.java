/*
 * Tells the backend a sequence was shared to Facebook: it POSTs sequence_id and access_token as a
 * form, parses the reply as a map and returns that map's sequence_id as text.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

import java.util.Map;

/**
 * Request class that is used to notify the backend about a share to Facebook.
 */
class FacebookShareRequest extends ApiRequest<String> {

	private static final String URI = "/api/share/facebook";

	private String mSequenceId;
	private String mAccessToken;

	public FacebookShareRequest(String sequenceId, String accessToken) {
		super(Map.class);
		setRequestUri(URI);
		setRequestMethod(RequestMethod.POST);
		mSequenceId = sequenceId;
		mAccessToken = accessToken;
	}

	@Override
	protected String prepareUrlString() {
		return mEndpoint + URI;
	}

	@Override
	protected String getParamString() {
		return "sequence_id=" + mSequenceId + "&access_token=" + mAccessToken;
	}

	@Override
	protected String processData(String data) {
		// A missing key gives the string "null" through concatenation rather than a null return.
		Map<?, ?> map = (Map<?, ?>) (Object) super.processData(data);
		return "" + map.get("sequence_id");
	}
}
