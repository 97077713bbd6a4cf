/*
 * Searches hashtags by text; the query, the page and Config.ITEMS_PER_PAGE become path segments,
 * and the results parse as strings.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.Config;
import com.evlalio.util.Utils;

import java.util.List;

/**
 * {@link com.daltaro.net.ApiRequest} used to search hash tags
 */
class HashtagSearchRequest extends ApiRequest<List<String>> {

	private static final String URI = "/api/hashtag/search/";

	/**
	 * Defaults to page 1.
	 */
	public HashtagSearchRequest(String queryString) {
		this(queryString, 1);
	}

	public HashtagSearchRequest(String queryString, int pageNumber) {
		super(String.class);
		Uri.Builder builder = Uri.parse(URI).buildUpon();
		// appendPath percent-encodes the query, so it stays a single segment.
		builder.appendPath(queryString);
		builder.appendPath(Utils.toString(pageNumber));
		builder.appendPath(Utils.toString(Config.ITEMS_PER_PAGE));
		setRequestUri(builder.toString());
	}
}
