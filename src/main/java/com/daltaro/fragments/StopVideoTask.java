package com.daltaro.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stops video recording on a worker thread, then settles the camera UI according to the shared
 * state. onPreExecute hides the preview surface, shows the spinner and halts the progress
 * animation. Afterwards the 1 px progress offset added by PrepareVideoTask is undone. On
 * CANCEL_VIDEO the clip is deleted, the button width restored, the recorder released and the
 * preview restarted, with the state set to READY. On RECORDED_VIDEO the clip plays in a loop with
 * undo and forward buttons shown.
 */
class StopVideoTask extends AsyncTask<Void, Void, Void> {

    final CameraFragment camera;

    StopVideoTask(CameraFragment camera) {
        super();
        this.camera = camera;
    }

    protected Void stopRecording(Void... results) {
        camera.stopRecording();
        return null;
    }

    protected void onRecordingStopped(Void result) {
        camera.spinner.setVisibility(View.INVISIBLE);
        // Reverses the +1 shift from PrepareVideoTask.onPreExecute so repeated recordings do not
        // drift the progress view.
        camera.videoProgress.setX(camera.videoProgress.getX() - 1);
        camera.videoProgress.setY(camera.videoProgress.getY() - 1);
        // In any other state, only the spinner and the progress offset change.
        if (camera.state == CaptureState.CANCEL_VIDEO) {
            camera.videoFile.delete();
            camera.shrinkAnimator.cancel();
            ViewGroup.LayoutParams params = camera.captureButton.getLayoutParams();
            params.width = camera.captureWidth;
            camera.captureButton.setLayoutParams(params);
            camera.captureButton.requestLayout();
            // Detaches the preview, resets and releases the recorder, and clears the field so no
            // released recorder stays reachable from the fragment.
            if (camera.mediaRecorder != null) {
                camera.mediaRecorder.setPreviewDisplay(null);
                camera.mediaRecorder.reset();
                camera.mediaRecorder.release();
                camera.mediaRecorder = null;
            }
            // The preview is rebuilt and restarted only while the camera is still open.
            if (camera.camera != null) {
                camera.setupPreview();
                camera.camera.startPreview();
            }
            camera.state = CaptureState.READY;
            camera.updateViewVisibility();
        }
        // The cancel branch above sets READY, so a cancelled clip never reaches this playback
        // branch.
        if (camera.state == CaptureState.RECORDED_VIDEO) {
            camera.videoPreview.setVideoURI(Uri.fromFile(camera.videoFile));
            camera.videoPreview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    camera.videoPreview.start();
                }
            });
            // Restarting on completion makes playback loop until something else stops it.
            camera.videoPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    camera.videoPreview.start();
                }
            });
            // The general visibility update runs first, and the explicit calls after it override
            // it for the playback layout.
            camera.updateViewVisibility();
            camera.previewSurface.setVisibility(View.INVISIBLE);
            camera.flashButton.setVisibility(View.INVISIBLE);
            camera.videoPreview.setVisibility(View.VISIBLE);
            camera.undoButton.setVisibility(View.VISIBLE);
            camera.forwardButton.setVisibility(View.VISIBLE);
            camera.videoProgress.setVisibility(View.VISIBLE);
            camera.recordDot.setVisibility(View.GONE);
            camera.videoTag.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return stopRecording(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onRecordingStopped(result);
    }

    @Override
    protected void onPreExecute() {
        camera.previewSurface.setVisibility(View.INVISIBLE);
        camera.spinner.setVisibility(View.VISIBLE);
        camera.progressAnimator.cancel();
    }
}
