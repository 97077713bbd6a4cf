/*
 * Searches images: the query, the page number and Config.ITEMS_PER_PAGE become path segments under
 * the image search path, and the results parse as BackendImage.
 */
package com.daltaro.net;

import android.net.Uri;

import com.daltaro.Config;
import com.daltaro.model.BackendImage;
import com.evlalio.util.Utils;

import java.util.List;

/**
 * {@link com.daltaro.net.ApiRequest} used to request images
 */
class ImageSearchRequest extends ApiRequest<List<BackendImage>> {

	private static final String URI = "/api/image/search/";

	public ImageSearchRequest(String queryString, int pageNumber) {
		super(BackendImage.class);
		Uri.Builder builder = (Uri.parse(URI)).buildUpon();
		// The encoded query stays a single segment even when it holds spaces or slashes.
		builder.appendPath(queryString);
		builder.appendPath(Utils.toString(pageNumber));
		builder.appendPath(Utils.toString(Config.ITEMS_PER_PAGE));
		setRequestUri(builder.toString());
	}
}
