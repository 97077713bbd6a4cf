/*
 * Uploads one media file with its optional metadata as a multipart POST and returns the new
 * sequence id as text. The constructor wires a MultipartSerializer: the file path from the
 * MediaUpload goes under the media_data field, and getPostData turns each metadata value that is
 * set into a text field. The response is parsed as a map, and only its sequence_id entry is kept.
 */
package com.daltaro.net;

import com.daltaro.model.MediaUpload;
import com.evlalio.net.RequestMethod;
import com.evlalio.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Media upload request.
 */
class MediaUploadRequest extends MultipartPost<String> {

	private static final String URI = "/api/mediaupload/create";
	private static final String UPLOAD_FIELD = "media_data";

	private MediaUpload mMediaUpload;

	public MediaUploadRequest(MediaUpload mediaUpload) {
		super(Map.class);
		setRequestUri(URI);
		setRequestMethod(RequestMethod.POST);
		// mMediaUpload must be assigned before getPostData runs below, since that method reads it.
		mMediaUpload = mediaUpload;

		final MultipartSerializer multipartSerializer = new MultipartSerializer();
		setMultipartSerializer(multipartSerializer);

		final Map<String, String> uploadFiles = new HashMap<String, String>();
		// The map value is a local file path; MultipartSerializer skips a null or empty path and
		// throws an IOException if the file does not exist.
		uploadFiles.put(UPLOAD_FIELD, mMediaUpload.getMediaData());
		multipartSerializer.setUploadFiles(uploadFiles);
		multipartSerializer.setPostData(getPostData());
	}

	/**
	 * Only values that are set are added, so the server gets no key for a missing value; boolean
	 * flags are sent only when true, as the text "true".
	 */
	private Map<String, String> getPostData() {
		final Map<String, String> result = new HashMap<String, String>();
		if (!Utils.isEmpty(mMediaUpload.getName())) {
			result.put("name", mMediaUpload.getName());
		}
		if (!Utils.isEmpty(mMediaUpload.getDescription())) {
			result.put("description", mMediaUpload.getDescription());
		}
		if (mMediaUpload.getExpiresAt() != null) {
			result.put("expires_at", mMediaUpload.getExpiresAt().toString());
		}
		if (mMediaUpload.getPlayback() != null) {
			result.put("playback", mMediaUpload.getPlayback().toString());
		}
		// Speed is sent as its getValue() text, while the other object values use toString().
		if (mMediaUpload.getSpeed() != null) {
			result.put("speed", mMediaUpload.getSpeed().getValue());
		}
		if (mMediaUpload.getParentSequenceId() != null) {
			result.put("parent_sequence_id", mMediaUpload.getParentSequenceId());
		}
		if (mMediaUpload.getParentNodeId() != null) {
			result.put("parent_node_id", mMediaUpload.getParentNodeId());
		}
		if (mMediaUpload.getSubCategory() != null) {
			result.put("subcategory", mMediaUpload.getSubCategory().toString());
		}
		if (mMediaUpload.getStreamId() != null) {
			result.put("stream_id", mMediaUpload.getStreamId());
		}
		if (mMediaUpload.getFacebookAccessToken() != null) {
			result.put("facebook_access_token", mMediaUpload.getFacebookAccessToken());
		}
		if (mMediaUpload.getTwitterAccessToken() != null) {
			result.put("twitter_access_token", mMediaUpload.getTwitterAccessToken());
		}
		if (mMediaUpload.getTwitterAccessSecret() != null) {
			result.put("twitter_access_secret", mMediaUpload.getTwitterAccessSecret());
		}
		if (mMediaUpload.getIsGifStyle()) {
			result.put("is_gif_style", "true");
		}
		if (mMediaUpload.getMediaSource() != null && !mMediaUpload.getMediaSource().isEmpty()) {
			result.put("source", mMediaUpload.getMediaSource());
		}
		if (mMediaUpload.getDidCrop()) {
			result.put("did_crop", "true");
		}
		if (mMediaUpload.getDidTrim()) {
			result.put("did_trim", "true");
		}
		if (mMediaUpload.getFilterName() != null && !mMediaUpload.getFilterName().isEmpty()) {
			result.put("filter_name", mMediaUpload.getFilterName());
		}
		if (mMediaUpload.getTextToolType() != null && !mMediaUpload.getTextToolType().isEmpty()) {
			result.put("text_tool_type", mMediaUpload.getTextToolType());
		}
        if (mMediaUpload.getRemoteId() != null) {
			result.put("remote_id", mMediaUpload.getRemoteId());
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
		// A missing sequence_id gives the text "null", because null joined with an empty string
		// becomes "null".
		return result.get("sequence_id") + "";
	}
}
