/*
 * Marks a conversation as read by POSTing its id in the conversation_id form parameter, and reads
 * the response as a plain Object.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

/**
 *  Mark conversation read request.
 */
class MessageMarkConversationReadRequest extends ApiRequest<Object> {

	private static final String URI = "/api/message/mark_conversation_read";

	private String conversationId;

	public MessageMarkConversationReadRequest(String conversationId) {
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
