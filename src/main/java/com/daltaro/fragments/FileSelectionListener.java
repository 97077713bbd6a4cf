package com.daltaro.fragments;

import com.daltaro.model.MediaUpload;

import java.io.File;

/**
 * Callbacks for file choice, finished upload and a cancelled edit.
 */
public interface FileSelectionListener
{
	void onFileSelected( File file );

	void onMediaUploaded( MediaUpload upload );

	void onEditCancelled();
}
