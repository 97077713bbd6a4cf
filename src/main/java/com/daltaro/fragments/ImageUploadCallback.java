/*
 * Receives an uploaded image's thumbnail and upload record, or a cancellation.
 */
package com.daltaro.fragments;

import android.graphics.Bitmap;

import com.daltaro.model.MediaUpload;

public interface ImageUploadCallback
{
    void onImageUploaded(Bitmap thumbBitmap, MediaUpload mediaUpload);

    void onCancel();
}
