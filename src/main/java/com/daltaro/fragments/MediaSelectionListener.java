/*
 * Callbacks through which a media picker reports a chosen upload with its name, or a cancel.
 */
package com.daltaro.fragments;

import com.daltaro.model.MediaUpload;

/**
 * Receives media picked from a gallery, camera or search, and close requests.
 */
public interface MediaSelectionListener {
    void onMediaSelected(MediaUpload media, String mediaName);

    void onSelectionCancelled();
}
