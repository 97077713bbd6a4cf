/*
 * Fetches a single comment by id with a GET to the fetch path and parses the reply as a Comment.
 */
package com.daltaro.net;

import com.daltaro.model.Comment;

class CommentFetchRequest extends ApiRequest<Comment> {

	private static final String URI = "/api/comment/fetch/";

	public CommentFetchRequest(String commentId) {
		super(Comment.class);
		setRequestUri(URI + commentId);
	}
}
