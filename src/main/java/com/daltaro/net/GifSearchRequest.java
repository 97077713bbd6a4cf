/*
 * Searches GIF images: the query, the page number and Config.ITEMS_PER_PAGE become path segments,
 * and the reply is parsed as a list of GifImage.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.Config;
import com.daltaro.model.GifImage;
import com.evlalio.util.Utils;

import java.util.List;

/**
 * {@link com.daltaro.net.ApiRequest} used to request gif images
 */
class GifSearchRequest extends ApiRequest<List<GifImage>> {

	private static final String URI = "/api/image/gif_search/";

	public GifSearchRequest(String queryString, int pageNumber) {
		super(GifImage.class);
		Uri.Builder builder = (Uri.parse(URI)).buildUpon();
		// appendPath percent-encodes the query, so spaces or slashes stay inside one segment.
		builder.appendPath(queryString);
		builder.appendPath(Utils.toString(pageNumber));
		builder.appendPath(Utils.toString(Config.ITEMS_PER_PAGE));
		setRequestUri(builder.toString());
	}
}
