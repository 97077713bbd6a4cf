/*
 * Fetches a page of messages exchanged with a user: the response is parsed as a UserConversation,
 * and only its message list is returned.
 */
package com.daltaro.net;

import com.daltaro.Config;
import com.daltaro.model.Message;
import com.daltaro.model.UserConversation;
import com.evlalio.util.Utils;

import java.util.Collections;
import java.util.List;

/**
 * Another user's messages request.
 */
class MessageUserRequest extends ApiRequest<List<Message>> {

	private static final String URI = "/api/message/conversation_with_user/";

	public MessageUserRequest(String userId, int page) {
		super(UserConversation.class);
		setRequestUri(URI + userId + "/" + page  + "/" + Config.pageSize);
	}

	@Override
	protected List<Message> processData(String resultText) {
		final UserConversation result = (UserConversation) super.processData(resultText);
		// A null message list becomes an empty list, so callers can iterate without a null check.
		return Utils.defaultIfNull(result.getMessages(), Collections.<Message>emptyList());
	}
}
