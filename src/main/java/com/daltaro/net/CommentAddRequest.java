/*
 * Adds a comment by sending the shared multipart comment form to the add path.
 */
package com.daltaro.net;

import com.daltaro.model.Comment;

class CommentAddRequest extends CommentPostRequest {

	public static final String URI = "/api/comment/add";

	public CommentAddRequest(Comment comment) {
		super(comment, URI);
	}

}
