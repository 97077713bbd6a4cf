package com.daltaro.net;

import com.daltaro.model.Hashtag;

import java.util.List;

/**
 * {@link com.daltaro.net.ApiRequest} used to request hashtags to discover
 */
class HashtagDiscoverRequest extends ApiRequest<List<Hashtag>> {

	/**
	 * Fetches the list of hashtags to discover.
	 */
	private static final String URI = "/api/discover/hashtags";

	public HashtagDiscoverRequest() {
		super(Hashtag.class);
		setRequestUri(URI);
	}
}
