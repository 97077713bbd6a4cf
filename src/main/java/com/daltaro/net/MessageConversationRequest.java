/*
 * Fetches one page of messages in a conversation; the path carries the conversation id, the sort
 * order's text, the page number and Config.pageSize, in that order.
 */
package com.daltaro.net;

import com.daltaro.Config;
import com.daltaro.model.Message;
import com.daltaro.model.Sort;

import java.util.List;

/**
 * Message conversation request.
 */
class MessageConversationRequest extends ApiRequest<List<Message>> {

	private static final String URI = "/api/message/conversation/";

	public MessageConversationRequest(String conversationId, Sort order, int page) {
		super(Message.class);
		setRequestUri(URI + conversationId + "/" + order + "/" + page + "/" + Config.pageSize);
	}
}
