/*
 * Fetches a page of the conversation with a given user as one UserConversation, with the user id,
 * page number and Config.pageSize as path segments.
 */
package com.daltaro.net;

import com.daltaro.Config;
import com.daltaro.model.UserConversation;

/**
 * Request a conversations with a user.
 */
class MessageConversationWithUserRequest extends ApiRequest<UserConversation> {

	private static final String URI = "/api/message/conversation_with_user/";

	public MessageConversationWithUserRequest(String userId, int page) {
		super(UserConversation.class);
		setRequestUri(URI + userId + "/" + page + "/" + Config.pageSize);
	}
}
