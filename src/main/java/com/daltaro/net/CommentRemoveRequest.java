/*
 * Removes a comment with a POST to the remove path; the form body is comment_id set to the given
 * id.
 */
package com.daltaro.net;

import com.daltaro.model.Comment;
import com.evlalio.net.RequestMethod;

class CommentRemoveRequest extends ApiRequest<Comment> {

	private static final String URI = "/api/comment/remove";
	private String commentId;

	public CommentRemoveRequest(String commentId) {
		super(Comment.class);
		this.commentId = commentId;
		setRequestMethod(RequestMethod.POST);
		setRequestUri(URI);
	}

	@Override
	protected String getParamString() {
		return "comment_id=" + commentId;
	}
}
