/*
 * Builds a multipart POST that creates or changes a comment. The constructor stores the comment
 * and fills the shared postData map through getPostData, which subclasses may override to add
 * fields. It hands that map to a MultipartSerializer and attaches the comment's media path under
 * media_data when that path is non-empty.
 */
package com.daltaro.net;

import com.daltaro.model.Comment;
import com.evlalio.net.RequestMethod;
import com.evlalio.util.Utils;

import java.util.HashMap;
import java.util.Map;

class CommentPostRequest extends MultipartPost<Comment> {

	private static final String UPLOAD_FIELD = "media_data";
	protected Comment comment;
	protected Map<String, String> postData = new HashMap<>();
	private String mUri;

	public CommentPostRequest(Comment comment, String uri) {
		super(Comment.class);
		mUri = uri;
		setRequestUri(mUri);
		setRequestMethod(RequestMethod.POST);
		// The comment must be set before getPostData runs below, because every form field is read
		// from it; a null comment fails there.
		this.comment = comment;

		MultipartSerializer multipartSerializer = new MultipartSerializer();
		multipartSerializer.setPostData(getPostData());
		setMultipartSerializer(multipartSerializer);

		String path = this.comment.getMediaUrl();
		if (!Utils.isEmpty(path)) {
			Map<String, String> fileMap = new HashMap<>();
			fileMap.put(UPLOAD_FIELD, path);
			multipartSerializer.setUploadFiles(fileMap);
		}
	}

	@Override
	protected String prepareUrlString() {
		return mEndpoint + mUri;
	}

	/**
	 * The sequence id goes under both sequence_id and seq_id; other fields are added only when
	 * non-null, text is trimmed and realtime is sent as a whole number.
	 */
	protected Map<String, String> getPostData() {
		postData.put("sequence_id", comment.getSequenceId());
		postData.put("seq_id", comment.getSequenceId());
		if (comment.getText() != null) {
			postData.put("text", comment.getText().trim());
		}

		if (comment.getMediaType() != null) {
			postData.put("media_type", comment.getMediaType().toString());
		}

		if (comment.isShouldAutoplay()) {
			postData.put("is_gif_style", "true");
		}

		if (comment.getParentId() != null) {
			postData.put("parent_id", comment.getParentId());
		}

		if (comment.getAssetId() != null) {
			postData.put("asset_id", comment.getAssetId());
		}

		if (comment.getPostedAt() != null) {
			postData.put("posted_at", comment.getPostedAt().toString());
		}

		if (comment.getRealTime() != null) {
			postData.put("realtime", String.valueOf(comment.getRealTime().longValue()));
		}

		return postData;
	}
}
