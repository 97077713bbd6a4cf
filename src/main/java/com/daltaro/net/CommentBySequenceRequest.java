/*
 * Fetches one page of a sequence's comments; the path ends with the sequence id, the page number
 * and Config.COMMENTS_PER_PAGE.
 */
package com.daltaro.net;

import com.daltaro.Config;
import com.daltaro.model.Comment;

import java.util.List;

class CommentBySequenceRequest extends ApiRequest<List<Comment>> {

	private static final String URI = "/api/comment/all/";

	public CommentBySequenceRequest(String sequenceId, int page) {
		super(Comment.class);
		setRequestUri(URI + sequenceId + "/" + page + "/" + Config.COMMENTS_PER_PAGE);
	}
}
