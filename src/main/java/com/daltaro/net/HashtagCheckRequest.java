package com.daltaro.net;

import com.daltaro.parsers.Parsers;

import java.util.Map;

/**
 * {@link com.daltaro.net.ApiRequest} used to check whether a hash tag is subscribed to
 */
class HashtagCheckRequest extends ApiRequest<Boolean> {

	private static final String URI = "/api/hashtag/is_subscribed_to/";

	/**
	 * All whitespace is removed from the hashtag before it goes into the path.
	 */
	public HashtagCheckRequest(String hashtag) {
		super(Map.class);
		setRequestUri(URI + hashtag.replaceAll("\\s+", ""));
	}

	@Override
	protected Boolean processData(String data) {
		Map<?, ?> map = (Map<?, ?>) (Object) super.processData(data);
		// A missing key parses from the text "null".
		return Parsers.parseBoolean("" + map.get("is_subscribed_to"));
	}
}
