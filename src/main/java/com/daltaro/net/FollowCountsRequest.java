/*
 * Fetches follow counts for one user by id and parses the reply as UserFollowCounts.
 */
package com.daltaro.net;

import com.daltaro.model.UserFollowCounts;

class FollowCountsRequest extends ApiRequest<UserFollowCounts> {

	private static final String URI = "/api/follow/counts/";

	public FollowCountsRequest(String userId) {
		super(UserFollowCounts.class);
		setRequestUri(URI + userId);
	}
}
