/*
 * Fetches a page of notifications; unlike the message requests, the sort order goes last in the
 * path, after the page number and Config.pageSize.
 */
package com.daltaro.net;

import com.daltaro.Config;
import com.daltaro.model.Notification;
import com.daltaro.model.Sort;

import java.util.List;

/**
 * Recent notification request.
 */
class NotificationsListRequest extends ApiRequest<List<Notification>> {

	private static final String URI = "/api/notification/notifications_list/";

	public NotificationsListRequest(Sort order, int page) {
		super(Notification.class);
		setRequestUri(URI + page + "/" + Config.pageSize + "/" + order);
	}
}
