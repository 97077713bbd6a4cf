/*
 * Fetches one page of an asset's comments; the Type picks the filtered or unfiltered path prefix.
 */
package com.daltaro.net;

import com.daltaro.Config;
import com.daltaro.model.Comment;

import java.util.List;

class CommentByAssetRequest extends ApiRequest<List<Comment>> {

	public CommentByAssetRequest(Type type, String assetId, int page) {
		super(Comment.class);
		// For example, FILTERED, asset "a1" and page 2 give
		// "/api/comment/all_by_asset_filtered/a1/2/" followed by Config.COMMENTS_PER_PAGE.
		setRequestUri(type.value + assetId + "/" + page + "/" + Config.COMMENTS_PER_PAGE);
	}

	public enum Type {
		FILTERED("/api/comment/all_by_asset_filtered/"), UNFILTERED("/api/comment/all_by_asset/");
		String value;

		Type(String mValue) {
			value = mValue;
		}
	}
}
