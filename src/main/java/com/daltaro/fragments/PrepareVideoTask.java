/*
 * Starts video recording off the UI thread while turning the capture button into a recording
 * progress bar. onPreExecute runs first on the UI thread. It remembers the button width, animates
 * the width up to 2.2 times that value, sizes the progress view around it and shows the spinner.
 * doInBackground prepares the recorder and starts it. onPostExecute then reads the fragment's
 * shared state: if it is still PREPPING_VIDEO, progress becomes determinate and the state moves to
 * RECORDING_VIDEO. If the state became CANCEL_VIDEO meanwhile, the button is restored and
 * StopVideoTask is started.
 */
package com.daltaro.fragments;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;

class PrepareVideoTask extends AsyncTask<Void, Void, Void> {
    final CameraFragment camera;

    PrepareVideoTask(CameraFragment camera) {
        super();
        this.camera = camera;
    }

    /**
     * Runs on the worker thread; prepareRecorder must come before startRecording.
     */
    protected Void prepareRecording(Void... results) {
        camera.prepareRecorder();
        camera.startRecording();
        return null;
    }

    protected void onRecordingPrepared(Void result) {
        super.onPostExecute(result);
        camera.spinner.setVisibility(View.INVISIBLE);
        // The state may have changed while the worker ran, so it is checked again here rather than
        // assumed.
        if (camera.state == CaptureState.PREPPING_VIDEO) {
            camera.videoProgress.setIndeterminate(false);
            // The maximum is maxDuration times 1000, e.g. maxDuration 15 gives a max of 15000 with
            // progress starting at 0.
            camera.videoProgress.setMax(camera.maxDuration * 1000);
            camera.videoProgress.setProgress(0);
            camera.progressAnimator.start();
            AnalyticsTracker.logEvent(AnalyticsEvent.CameraDidSwitchToVideoCapture);
            camera.state = CaptureState.RECORDING_VIDEO;
        } else if (camera.state == CaptureState.CANCEL_VIDEO) {
            camera.shrinkAnimator.cancel();
            ViewGroup.LayoutParams params = camera.captureButton.getLayoutParams();
            params.width = camera.captureWidth;
            camera.captureButton.setLayoutParams(params);
            camera.captureButton.requestLayout();
            camera.captureButton.setVisibility(View.VISIBLE);
            camera.videoProgress.setVisibility(View.INVISIBLE);
            // Recording was already started in the background, so it is stopped here;
            // StopVideoTask then deletes the file and returns to READY because the state is
            // CANCEL_VIDEO.
            new StopVideoTask(camera).execute();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return prepareRecording(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onRecordingPrepared(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        camera.recordDot.setVisibility(View.GONE);
        camera.captureAnim.cancel();
        camera.captureAnim.reset();
        // Saved before the animation starts so the cancel path can restore the original width.
        camera.captureWidth = camera.captureButton.getWidth();
        // E.g. a 100 px button gives 220.0f, so captureWidthBase becomes 220.
        Float base = camera.captureWidth * 2.2f;
        camera.captureWidthBase = base.intValue();
        camera.shrinkAnimator.setIntValues(camera.captureWidth, camera.captureWidthBase);
        camera.shrinkAnimator.start();
        ViewGroup.LayoutParams params = camera.videoProgress.getLayoutParams();
        // Two pixels larger than the widened button and shifted 1 px right and down, framing it by
        // 1 px; StopVideoTask shifts it back by 1 px.
        params.width = camera.captureWidthBase + 2;
        params.height = camera.captureButton.getHeight() + 2;
        camera.videoProgress.setLayoutParams(params);
        camera.videoProgress.setX(camera.videoProgress.getX() + 1);
        camera.videoProgress.setY(camera.videoProgress.getY() + 1);
        camera.videoProgress.setProgress(0);
        camera.spinner.setVisibility(View.VISIBLE);
        camera.videoTag.setVisibility(View.INVISIBLE);
    }
}
