/*
 * Flags a message by POSTing its id as message_id. The response is parsed as a map, and only its
 * id entry is returned as text; a missing id gives the text "null".
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

import java.util.Map;

/**
 * Flag message off request.
 */
class MessageFlagRequest extends ApiRequest<String> {

	private static final String URI = "/api/message/flag";

	private String mMessageId;

	public MessageFlagRequest(String messageId) {
		super(Map.class);
		mMessageId = messageId;
		setRequestUri(URI);
		setRequestMethod(RequestMethod.POST);
	}

	@Override
	protected String getParamString() {
		return "message_id=" + mMessageId;
	}

	@Override
	protected String prepareUrlString() {
		return mEndpoint + URI;
	}

	@Override
	protected String processData(String data) {
		final Map<String, String> result = (Map<String, String>) (Object) super.processData(data);
		return result.get("id") + "";
	}
}
