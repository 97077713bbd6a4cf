/*
 * Callback pair reporting a finished MediaUpload, or a failure with no details.
 */
package com.daltaro.fragments;

import com.daltaro.model.MediaUpload;

public interface MediaUploadListener
{
	public void onUploadComplete( MediaUpload upload );

	public void onUploadFailed();
}
