/*
 * Fetches one page of the user's conversation list as Message items; page 2, for example, gives
 * conversation_list/2/ followed by Config.pageSize.
 */
package com.daltaro.net;

import com.daltaro.Config;
import com.daltaro.model.Message;

import java.util.List;

/**
 * User conversation list request.
 */
class MessageConversationListRequest extends ApiRequest<List<Message>> {

	private static final String URI = "/api/message/conversation_list/";

	public MessageConversationListRequest(int page) {
		super(Message.class);
		setRequestUri(URI + page + "/" + Config.pageSize);
	}
}
