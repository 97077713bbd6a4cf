/*
 * Callbacks for the camera closing and for a finished recording's file and click-track URL.
 */
package com.daltaro.fragments;

import java.io.File;

public interface VideoRecordListener {
    void onCameraClosed();

    void onRecordingFinished(File videoFile, String clickTrackUrl);
}
