/*
 * Asks whether the current user follows the given user; the path holds both ids, and the reply's
 * relationship_exists value is parsed into a Boolean.
 */
package com.daltaro.net;

import com.daltaro.model.Model;
import com.daltaro.parsers.Parsers;

import java.util.Map;

class FollowCheckRequest extends ApiRequest<Boolean> {

	private static final String URI = "/api/follow/is_follower/";

	public FollowCheckRequest(String userId) {
		super(Map.class);
		setRequestUri(URI + Model.getInstance().getUser().getId() + "/" + userId);
	}

	@Override
	protected Boolean processData(String data) {
		Map<?, ?> map = (Map<?, ?>) (Object) super.processData(data);
		return Parsers.parseBoolean("" + map.get("relationship_exists"));
	}
}
