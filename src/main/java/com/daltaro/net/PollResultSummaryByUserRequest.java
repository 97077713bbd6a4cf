/*
 * Fetches a list of UserPollResult summaries for one user, with the user id appended to the path.
 */
package com.daltaro.net;

import com.daltaro.model.UserPollResult;

import java.util.List;

/**
 * Poll summary by user request.
 */
class PollResultSummaryByUserRequest extends ApiRequest<List<UserPollResult>> {

	private static final String URI = "/api/pollresult/summary_by_user/";

	public PollResultSummaryByUserRequest(String userId) {
		super(UserPollResult.class);
		setRequestUri(URI + userId);
	}
}
