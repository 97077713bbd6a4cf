/*
 * Creates a two-answer poll as a multipart POST and returns the new sequence id as text. Each
 * answer's media path goes under its own file field, and the poll texts become text fields; the
 * sequence_id entry of the response map is the result.
 */
package com.daltaro.net;

import com.daltaro.model.PollUpload;
import com.evlalio.net.RequestMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Poll create request.
 */
class PollCreateRequest extends MultipartPost<String> {

	private static final String URI = "/api/poll/create";

	private PollUpload mPollUpload;

	public PollCreateRequest(PollUpload pollUpload) {
		super(Map.class);
		setRequestUri(URI);
		setRequestMethod(RequestMethod.POST);
		mPollUpload = pollUpload;

		final MultipartSerializer multipartSerializer = new MultipartSerializer();
		setMultipartSerializer(multipartSerializer);

		final Map<String, String> uploadFiles = new HashMap<String, String>();
		// MultipartSerializer skips a null or empty media path, so an answer can be sent without a
		// file.
		uploadFiles.put("answer1_media", mPollUpload.getAnswer1Media());
		uploadFiles.put("answer2_media", mPollUpload.getAnswer2Media());
		multipartSerializer.setUploadFiles(uploadFiles);
		multipartSerializer.setPostData(getPostData());
	}

	private Map<String, String> getPostData() {
		final Map<String, String> result = new HashMap<String, String>();
		// These four fields are always added, even when null; a null value is sent as an empty
		// text part.
		result.put("name", mPollUpload.getName());
		result.put("question", mPollUpload.getQuestion());
		result.put("answer1_label", mPollUpload.getAnswer1Label());
		result.put("answer2_label", mPollUpload.getAnswer2Label());
		if (mPollUpload.getDescription() != null) {
			result.put("description", mPollUpload.getDescription());
		}
		if (mPollUpload.getExpiresAt() != null) {
			result.put("expires_at", mPollUpload.getExpiresAt().toString());
		}
		return result;
	}

	@Override
	protected String prepareUrlString() {
		return mEndpoint + URI;
	}

	@Override
	protected String processData(String data) {
		final Map<String, String> result = (Map<String, String>) (Object) super.processData(data);
		return result.get("sequence_id") + "";
	}
}
