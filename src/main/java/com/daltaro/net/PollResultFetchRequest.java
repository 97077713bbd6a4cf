/*
 * Fetches a UserPollResult for one poll sequence and sets the requested sequence id on it after
 * parsing, so the returned model carries that id.
 */
package com.daltaro.net;

import com.daltaro.model.UserPollResult;

/**
 * Fetch a user's poll result.
 */
class PollResultFetchRequest extends ApiRequest<UserPollResult> {

	private static final String URI = "/api/pollresult/fetch/";

	private final String mSequenceId;

	public PollResultFetchRequest(String sequenceId) {
		super(UserPollResult.class);
		mSequenceId = sequenceId;
		setRequestUri(URI + sequenceId);
	}

	@Override
	protected UserPollResult processData(String data) {
		final UserPollResult result = super.processData(data);
		result.setSequenceId(mSequenceId);
		return result;
	}
}
