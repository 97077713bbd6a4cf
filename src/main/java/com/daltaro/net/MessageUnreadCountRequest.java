/*
 * Reads the unread message count from the unread_count entry of a map-shaped response; if that
 * entry is absent, the method returns null rather than zero.
 */
package com.daltaro.net;

import java.util.Map;

/**
 * Unread message count request.
 */
class MessageUnreadCountRequest extends ApiRequest<Integer> {

	private static final String URI = "/api/message/unread_message_count";

	public MessageUnreadCountRequest() {
		super(Map.class);
		setRequestUri(URI);
	}

	@Override
	protected String prepareUrlString() {
		return mEndpoint + URI;
	}

	@Override
	protected Integer processData(String data) {
		final Map<String, Integer> result = (Map<String, Integer>) (Object) super.processData(data);
		return result.get("unread_count");
	}
}
