/*
 * Saves a captured JPEG on a worker thread and reports back to the camera fragment on the UI
 * thread. onPreExecute shows the spinner, sizes the animation holder to the capture button, clears
 * readyToSave and starts the capture animation. The worker stops the preview, writes the bytes to
 * a new temp file and plays the shutter sound if notifications are audible. If the EXIF
 * orientation calls for a rotation, it rewrites the file rotated. The state becomes SAVED_PICTURE
 * only on success, while finishPhoto runs afterwards in either case.
 */
package com.daltaro.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.daltaro.VictoriousHelper;
import com.daltaro.imaging.DebugLog;

import java.io.FileOutputStream;
import java.io.IOException;

class SavePictureTask extends AsyncTask<Void, Void, Void> {

    final CameraFragment camera;
    byte[] pictureData;

    public SavePictureTask(CameraFragment camera, byte[] pictureData) {
        super();
        this.camera = camera;
        this.pictureData = pictureData;
    }

    protected Void savePicture(Void... results) {
        // The preview is stopped before any file work, so it stays stopped even if saving fails.
        camera.camera.stopPreview();
        FileOutputStream fos;
        try {
            // Lowers the worker thread's priority for the disk and bitmap work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            camera.photoFile = VictoriousHelper.createTempPhotoFile();
            fos = new FileOutputStream(camera.photoFile);
            fos.write(pictureData);
            fos.close();
            AudioManager audioManager = (AudioManager) camera.getActivity().getSystemService(Context.AUDIO_SERVICE);
            // The sound plays only when the notification stream volume is non-zero and a media
            // player exists.
            if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                if (camera.mediaPlayer != null) {
                    camera.mediaPlayer.start();
                }
            }
            ExifInterface exif = new ExifInterface(camera.photoFile.getAbsolutePath());
            //  Let's check the rotation in case the phone preferred rotating the photo instead of the camera
            String orientationAttr = exif.getAttribute("Orientation");
            // A missing tag or a value of "0" skips the rotation step entirely.
            if (orientationAttr != null && !orientationAttr.equalsIgnoreCase("0")) {
                int rotate = 0;
                // Maps EXIF orientation 6 to 90, 8 to 270 and 3 to 180 degrees; any other value
                // leaves rotate at 0 and the file as written.
                if (orientationAttr.equalsIgnoreCase("6")) {
                    rotate = 90;
                } else if (orientationAttr.equalsIgnoreCase("8")) {
                    rotate = 270;
                } else if (orientationAttr.equalsIgnoreCase("3")) {
                    rotate = 180;
                }
                if (rotate != 0) {
                    // Decodes from the original bytes; e.g. with orientation 6, a 4000x3000 image
                    // becomes 3000x4000 and overwrites the file as JPEG at quality 90.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    fos = new FileOutputStream(camera.photoFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.close();
                }
            }
            // Reached only without an exception; after an IOException or NullPointerException the
            // state keeps its previous value.
            camera.state = CaptureState.SAVED_PICTURE;
        } catch (IOException | NullPointerException ioe) {
            DebugLog.error("CAMERADEBUG", "error saving image: " + ioe.getMessage());
        }
        return null;
    }

    protected void finishSave(Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread after the worker, whether or not the save succeeded.
        camera.finishPhoto();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return savePicture(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishSave(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        camera.spinner.setVisibility(View.VISIBLE);
        camera.captureAnim.cancel();
        camera.captureAnim.reset();
        // The holder is matched to the capture button's current size before the start animation
        // runs on it.
        ViewGroup.LayoutParams params = camera.captureAnimHolder.getLayoutParams();
        params.width = camera.captureButton.getWidth();
        params.height = camera.captureButton.getHeight();
        camera.captureAnimHolder.setLayoutParams(params);
        camera.readyToSave = false;
        camera.captureAnimHolder.startAnimation(camera.captureStartSet);
    }
}
