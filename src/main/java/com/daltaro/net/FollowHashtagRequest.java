/*
 * POSTs hashtag=<trimmed tag> to "/api/hashtag/follow" or "/api/hashtag/unfollow"; the action's
 * name completes the path.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

/**
 * {@link com.daltaro.net.ApiRequest} used to follow or unfollow a hash tag
 */
class FollowHashtagRequest extends ApiRequest<Object> {

	private static final String URI = "/api/hashtag/";
	private String mTag;
	private String mUri = URI;

	public enum Action {
		follow, unfollow
	}

	public FollowHashtagRequest(String hashtag, Action action) {
		super(Object.class);
		// Trimming needs a non-null hashtag, and only the ends are trimmed, so inner spaces stay.
		mTag = hashtag.trim();
		mUri = mUri + action;
		setRequestUri(mUri);
		setRequestMethod(RequestMethod.POST);
	}

	@Override
	protected String getParamString() {
		return "hashtag=" + mTag;
	}

}
