/*
 * Reads the unread notification count from the unread_count entry of a map-shaped response,
 * returning null rather than zero when that entry is missing.
 */
package com.daltaro.net;

import java.util.Map;

/**
 * Notifications unread count request.
 */
class NotificationUnreadCountRequest extends ApiRequest<Integer> {

	private static final String URI = "/api/notification/unread_notification_count";

	public NotificationUnreadCountRequest() {
		super(Map.class);
		setRequestUri(URI);
	}

	@Override
	protected String prepareUrlString() {
		return mEndpoint + URI;
	}

	@Override
	protected Integer processData(String data) {
		Map<String, Integer> result = (Map<String, Integer>) (Object) super.processData(data);
		return result.get("unread_count");
	}
}
