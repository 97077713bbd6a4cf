/*
 * Deletes a conversation by POSTing its id as the conversation_id form parameter; the response is
 * read as a plain Object, so callers get no typed result.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

/**
 * Delete conversation request.
 */
class MessageDeleteConversationRequest extends ApiRequest<Object> {

	private static final String URI = "/api/message/delete_conversation";

	private String conversationId;

	public MessageDeleteConversationRequest(String conversationId) {
		super(Object.class);
		this.conversationId = conversationId;
		setRequestMethod(RequestMethod.POST);
		setRequestUri(URI);
	}

	@Override
	protected String getParamString() {
		return "conversation_id=" + conversationId;
	}
}
