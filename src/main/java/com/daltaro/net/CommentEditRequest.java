/*
 * Sends the shared multipart comment form, plus comment_id, to the edit path.
 */
package com.daltaro.net;

import com.daltaro.model.Comment;
import com.evlalio.util.Utils;

import java.util.Map;

class CommentEditRequest extends CommentPostRequest {

	public static final String URI = "/api/comment/edit";

	public CommentEditRequest(Comment comment) {
		super(comment, URI);
	}

	/**
	 * Runs from the parent constructor, so comment_id is in the form from construction; it is left
	 * out when the id is empty.
	 */
	@Override
	protected Map<String, String> getPostData() {
		if (!Utils.isEmpty(comment.getId())) {
			postData.put("comment_id", comment.getId());
		}
		return super.getPostData();
	}
}
