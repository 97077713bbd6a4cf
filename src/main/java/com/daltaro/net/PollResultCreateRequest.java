/*
 * Records an answer to a poll by POSTing the sequence and answer ids as form parameters. The
 * result is the statsequence_id entry of the map-shaped response as text, or "null" if that entry
 * is absent.
 */
package com.daltaro.net;

import com.evlalio.net.RequestMethod;

import java.util.Map;

/**
 * Answer new poll question.
 */
class PollResultCreateRequest extends ApiRequest<String> {

	private static final String URI = "/api/pollresult/create";

	private String mAnswerId, mSequenceId;

	public PollResultCreateRequest(String sequenceId, String answerId) {
		super(Map.class);
		setRequestUri(URI);
		setRequestMethod(RequestMethod.POST);
		mSequenceId = sequenceId;
		mAnswerId = answerId;
	}

	@Override
	protected String getParamString() {
		return "sequence_id=" + mSequenceId + "&answer_id=" + mAnswerId;
	}

	@Override
	protected String prepareUrlString() {
		return mEndpoint + URI;
	}

	@Override
	protected String processData(String data) {
		final Map<String, String> result = (Map<String, String>) (Object) super.processData(data);
		return result.get("statsequence_id") + "";
	}
}
