/*
 * Base for reading and writing device preferences: both variants use one path and parse the reply
 * as DevicePreferences.
 */
package com.daltaro.net;

import com.daltaro.model.DevicePreferences;

public abstract class DevicePreferencesRequest extends ApiRequest<DevicePreferences> {

	protected static final String URI = "/api/device/preferences";

	public enum Type {
		notification_creator_post,
		notification_comment_post,
		notification_follow_post,
		notification_private_message,
		notification_new_follower,
		notification_tag_post,
		notification_mention,
		notification_likes
	}

	public DevicePreferencesRequest() {
		super(DevicePreferences.class);
	}

	/**
	 * Any parse result that is not a DevicePreferences, null included, becomes a new default
	 * instance, so this never returns null.
	 */
	@Override
	protected DevicePreferences processData(String data) {
		Object dataObject = super.processData(data);
		return (dataObject instanceof DevicePreferences) ? (DevicePreferences) dataObject : new DevicePreferences();
	}
}
