/*
 * Unfollows one user with a POST to the remove path; the form body is target_user_id set to the
 * given id, sent as is.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

/**
 * {@link com.daltaro.net.ApiRequest} used to unfollow a user
 */
class FollowRemoveRequest extends ApiRequest<Object> {

	private static final String URI = "/api/follow/remove";
	private final String userId;

	public FollowRemoveRequest(String userId) {
		super(Object.class);
		this.userId = userId;
		setRequestMethod(RequestMethod.POST);
		setRequestUri(URI);
	}

	@Override
	protected String getParamString() {
		return "target_user_id=" + userId;
	}

}
