/*
 * Fetches the poll result summary for one sequence as a list of SequencePollResult, with the
 * sequence id as the last path segment.
 */
package com.daltaro.net;

import com.daltaro.model.SequencePollResult;

import java.util.List;

/**
 * Get poll summary by poll id.
 */
class PollResultSummaryBySequenceRequest extends ApiRequest<List<SequencePollResult>> {

	private static final String URI = "/api/pollresult/summary_by_sequence/";

	public PollResultSummaryBySequenceRequest(String sequenceId) {
		super(SequencePollResult.class);
		setRequestUri(URI + sequenceId);
	}
}
