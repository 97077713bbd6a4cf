package com.daltaro.net;

import java.io.ByteArrayOutputStream;
import java.net.URL;

/**
 * Subclass for multipart HTTP POST requests.
 *
 * @param <T> The response data type
 */
class MultipartPost<T> extends ApiRequest<T> {

	private MultipartSerializer mMultipartSerializer;

	public MultipartPost(Class c) {
		super(c);
	}

	/**
	 * Multipart requests write their body through the serializer, so a serializer must have been
	 * set first or this fails.
	 */
	@Override
	protected ByteArrayOutputStream readBytes(URL url) {
		reader = setupReader(mMultipartSerializer);
		return mMultipartSerializer.readData(url);
	}

	public void setMultipartSerializer(MultipartSerializer serializer) {
		mMultipartSerializer = serializer;
	}
}
