/*
 * Sends a message as a multipart POST with an optional attached file. It then writes the
 * server-assigned id and conversation id into the caller's own Message and returns that same
 * object.
 */
package com.daltaro.net;

import com.daltaro.model.Message;
import com.evlalio.net.RequestMethod;
import com.evlalio.util.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Send message request.
 */
class MessageSendRequest extends MultipartPost<Message> {

	private static final String URI = "/api/message/send";
	private static final String UPLOAD_FIELD = "media_data";

	private Message mMessage;

	public MessageSendRequest(Message message) {
		super(Message.class);
		setRequestUri(URI);
		setRequestMethod(RequestMethod.POST);
		mMessage = message;
		final MultipartSerializer multipartSerializer = new MultipartSerializer();


		// getPostData reads mMessage, so mMessage must be assigned first, as it is above.
		multipartSerializer.setPostData(getPostData());

		setMultipartSerializer(multipartSerializer);
		// Without a media URL no upload map is set and the body holds only text fields; with one,
		// the value is treated as a local file path.
		if (!Utils.isEmpty(mMessage.getMediaUrl())) {
			final Map<String, String> uploadFiles = new HashMap<String, String>();
			uploadFiles.put(UPLOAD_FIELD, mMessage.getMediaUrl());
			multipartSerializer.setUploadFiles(uploadFiles);
		}
	}

	private Map<String, String> getPostData() {
		final Map<String, String> result = new HashMap<String, String>();
		result.put("to_user_id", mMessage.getOtherInterlocutorUserId());
		if (mMessage.getText() != null) {
			result.put("text", mMessage.getText().trim());
		}
		if (mMessage.getPostedAt() != null) {
			result.put("posted_at", mMessage.getPostedAt().toString());
		}
		if (mMessage.getMediaType() != null){
			result.put("media_type", mMessage.getMediaType().toString());
		}
		return result;
	}

	@Override
	protected String prepareUrlString() {
		return mEndpoint + URI;
	}

	@Override
	protected Message processData(String resultText) {
		final Message result = super.processData(resultText);
		mMessage.setId(result.getId());
		mMessage.setConversationId(result.getConversationId());
		// The posted time is set from the local clock when the response arrives, replacing any
		// posted_at value that was sent.
		mMessage.setPostedAt(new Date());
		return mMessage;
	}
}
