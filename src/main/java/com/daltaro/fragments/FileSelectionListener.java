package com.daltaro.fragments;

import com.daltaro.model.MediaUpload;

import java.io.File;

/**
 * Callbacks for file choice, finished upload and the top spacer height.
 */
public interface FileSelectionListener
{
	void onFileSelected( File file );

	void onMediaUploaded( MediaUpload upload );

	void getTopSpacerHeight();
}
