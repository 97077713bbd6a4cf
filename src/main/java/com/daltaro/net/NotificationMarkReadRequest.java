/*
 * Marks one notification as read by POSTing its id in the notification_id form parameter; the
 * response is read as a plain Object.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

/**
 * Mark notification read request.
 */
class NotificationMarkReadRequest extends ApiRequest<Object> {

	private static final String URI = "/api/notification/mark_notification_read";

	private String notificationId;

	public NotificationMarkReadRequest(String notificationId) {
		super(Object.class);
		this.notificationId = notificationId;
		setRequestMethod(RequestMethod.POST);
		setRequestUri(URI);
	}

	@Override
	protected String getParamString() {
		return "notification_id=" + notificationId;
	}
}
