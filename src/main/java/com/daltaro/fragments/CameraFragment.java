/*
 * Shows a live camera preview and captures either a still photo or a video: an IMAGE deep link
 * selects photo mode, and any other value, including none, selects video. onResume opens a camera
 * and configures it through setupPreview and setupFlashModes, and onPause stops any recording and
 * releases the recorder, the camera and the click-sound player. Touches on the capture button
 * drive the shared `state` field. In photo mode a press leads to takePicture, whose JPEG callback
 * hands the bytes to SavePictureTask. In video mode a press hands off to PrepareVideoTask and a
 * release to StopVideoTask. Results reach the VideoRecordListener through notifyResult, which
 * returns `state` to READY.
 */
package com.daltaro.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.User;
import com.evlalio.android.Tools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback so that surfaceCreated can attach the static camera to the
 * preview surface once that surface exists.
 */
public class CameraFragment extends BaseFragment implements SurfaceHolder.Callback
{
   /**
    * Shared across instances. It is released and set to null in releaseCamera, and reopened by
    * openCamera, onResume, the camera switch and prepareRecorder.
    */
   public static Camera camera;
   /**
    * -1 means no camera has been chosen yet. onResume then calls openCamera, and the orientation
    * listener skips its update.
    */
   int cameraId;
   /**
    * Holds the supported flash modes in the fixed order OFF, ON, AUTO, keeping only those the
    * camera reports. It is rebuilt by setupFlashModes for each camera.
    */
   List<String> flashModes;
   /**
    * Index into flashModes of the current flash mode, or -1. At -1 the flash button does nothing,
    * and the ON-to-torch mapping during video is skipped.
    */
   int flashIndex;
   File photoFile;
   /**
    * Timestamped .mp4 created by prepareRecorder. discardVideo deletes it, and the forward button
    * hands it to the listener.
    */
   File videoFile;
   /**
    * Created in prepareRecorder, started in startRecording, and released and nulled by
    * stopRecording or releaseRecorder.
    */
   MediaRecorder mediaRecorder;
   /**
    * Plays the system camera click sound. It is created in onResume if absent and released in
    * onPause.
    */
   MediaPlayer mediaPlayer;
   /**
    * IMAGE or VIDEO, fixed in onFragmentCreate from the deep link. It decides what a
    * capture-button press does.
    */
   CaptureMediaType mode;
   CaptureState state;
   /**
    * Set true when the capture end animation finishes. finishPhoto needs it together with
    * SAVED_PICTURE before it reports the photo.
    */
   boolean readyToSave;
   Handler handler;
   Tools screenTools;
   /**
    * Degrees, kept current by OrientationTracker. Used as the JPEG rotation in takePicture and as
    * the recorder's orientation hint in prepareRecorder.
    */
   int rotation = 90;
   /**
    * A value of 0 means no width has been stored. When it is nonzero, onResume restores the
    * capture button to this width, and discardVideo animates the button back to it.
    */
   int captureWidth = 0;
   int captureWidthBase = 0;
   /**
    * Maximum video length in seconds. Both the recorder limit and progressAnimator multiply it by
    * 1000 to get milliseconds.
    */
   int maxDuration;

   SurfaceView previewSurface;
   VideoView videoPreview;
   TextView videoTag;
   ImageView captureButton;
   private ImageView closeButton;
   private ImageView switchButton;
   ImageView flashButton;
   ImageView undoButton;
   ImageView forwardButton;
   ImageView captureAnimHolder;
   ImageView recordDot;

   private View topBar;
   private View bottomBar;
   private View topBlackBar;
   private View bottomBlackBar;

   // Animation Stuff:
   private AlphaAnimation fadeOutAnim;
   private AlphaAnimation fadeInAnim;
   private ScaleAnimation zoomOutAnim;
   private ScaleAnimation zoomInAnim;
   /**
    * Grows the capture button from 1x to 3.5x over 10 s while it is held in photo mode. Starting
    * video capture cancels and resets it.
    */
   ScaleAnimation captureAnim;
   PrepareVideoTask prepTask;
   StopVideoTask stopTask;
   /**
    * Zoom-in with fade-in. Its listener starts captureEndSet when it ends, so the two sets always
    * play back to back.
    */
   AnimationSet captureStartSet;
   AnimationSet captureEndSet;
   /**
    * Created with no values, so its values must be set before each start. When it ends,
    * ProgressShowListener reveals the progress bar.
    */
   ValueAnimator shrinkAnimator;
   private ValueAnimator resetAnimator;
   /**
    * Counts from 0 to maxDuration*1000 over the same number of ms, so each animated value equals
    * the elapsed recording time in ms.
    */
   ValueAnimator progressAnimator;
   ProgressBar videoProgress;
   ProgressBar spinner;
   private OrientationEventListener orientationListener;

   private VideoRecordListener listener;
   private CaptureMediaType deepLink;
   private boolean isProfile;

   /**
    * Creates the fragment, stores its arguments and shows it at once. It is added to the back
    * stack so that closeCamera can leave the screen by popping it.
    */
   public static CameraFragment newInstance(final FragmentManager fragmentManager, CaptureMediaType deepLink, boolean isProfile)
   {
      // onFragmentCreate reads these two keys back to choose the mode and the preferred camera
      // facing.
      Bundle launchExtras = new Bundle();
      launchExtras.putSerializable("cameraDeepLink", deepLink);
      launchExtras.putBoolean("cameraIsProfile", isProfile);
      CameraFragment fragment = new CameraFragment();
      fragment.setArguments(launchExtras);

      fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
      return fragment;
   }

   /**
    * Runs at construction, so the limit stays fixed for this instance. The progress animator built
    * later in onFragmentCreate uses the same value.
    */
   public CameraFragment()
   {
      // Without a logged-in user the limit falls back to the default, in seconds; the recorder
      // sees it in ms.
      if (model.getUser() != null && model.isLoggedIn())
      {
         maxDuration = model.getUser().getMaxVideoDuration();
      }
      else
      {
         maxDuration = User.DEFAULT_MAX_VIDEO_DURATION;
      }
   }

   public void setListener(VideoRecordListener listener)
   {
      this.listener = listener;
   }

   /**
    * Resets state to READY after notifying, so the capture button and back button act as they do
    * in a fresh session.
    */
   public void notifyResult(File result, String path)
   {
      if (listener != null)
      {
         listener.onRecordingFinished(result, path);
      }
      state = CaptureState.READY;
   }

   /**
    * Returns null if opening fails, and in that case leaves cameraId unchanged. Callers such as
    * setupPreview treat null as an error and close the screen.
    */
   public Camera openCamera()
   {
      Camera cameraResult = null;
      // prefer the front camera for profile pictures, otherwise the back camera:
      if (Camera.getNumberOfCameras() == 1)
      {
         // With a single camera, index 0 is used whatever way it faces.
         try
         {
            cameraResult = Camera.open(0);
            cameraId = 0;
         }
         catch (RuntimeException e)
         {
            DebugLog.error("CAMERADEBUG", "Failed to get camera: " + e.getMessage());
         }
      }
      else
      {
         try
         {
            // -1 marks "not found". The loop stops at the first camera facing the wanted way, so
            // the lowest matching id wins.
            int camId = -1;
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras && camId == -1; i++)
            {
               Camera.CameraInfo info = new Camera.CameraInfo();
               Camera.getCameraInfo(i, info);
               if (isProfile)
               {
                  if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                  {
                     camId = i;
                  }
               }
               else
               {
                  if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                  {
                     camId = i;
                  }
               }
            }
            if (camId != -1)
            {
               cameraResult = Camera.open(camId);
               cameraId = camId;
            }
            else
            {
               // Fallback for when no camera faces the wanted way. Camera.open() without an id
               // opens the first back-facing camera, and cameraId is recorded as 0.
               cameraResult = Camera.open();
               cameraId = 0;
            }
         }
         catch (RuntimeException e)
         {
            DebugLog.error("CAMERADEBUG", "Failed to get camera: " + e.getMessage());
         }
      }

      return cameraResult;
   }

   /**
    * Gives both black bars the same height, so the preview sits centred between them. A value of 0
    * collapses them.
    */
   private void applyPreviewPadding(int topOffset)
   {
      topBlackBar.getLayoutParams().height = topOffset;
      topBlackBar.requestLayout();
      bottomBlackBar.getLayoutParams().height = topOffset;
      bottomBlackBar.requestLayout();
   }

   /**
    * Any mode other than off, auto or on, such as torch, shows the off icon.
    */
   private void updateFlashIcon(String flashMode)
   {
      if (flashMode.compareTo(Camera.Parameters.FLASH_MODE_OFF) == 0)
      {
         flashButton.setImageResource(R.drawable.camera_btn_flash_off);
      }
      else if (flashMode.compareTo(Camera.Parameters.FLASH_MODE_AUTO) == 0)
      {
         flashButton.setImageResource(R.drawable.camera_btn_flash_auto);
      }
      else if (flashMode.compareTo(Camera.Parameters.FLASH_MODE_ON) == 0)
      {
         flashButton.setImageResource(R.drawable.camera_btn_flash_on);
      }
      else
      {
         flashButton.setImageResource(R.drawable.camera_btn_flash_off);
      }
   }

   /**
    * Returns the first size whose width equals its height, or -1 when no size is square.
    */
   private int findSquareIndex(List<Camera.Size> sizes)
   {
      for (int i = 0; i < sizes.size(); i++)
      {
         if (sizes.get(i).height == sizes.get(i).width)
         {
            return i;
         }
      }

      return -1;
   }

   /**
    * Matches sizes whose short edge is exactly three quarters of the long edge, using integer
    * division. For example, 640x480 matches because 640*3/4 = 480, while 1920x1080 does not
    * because 1440 ≠ 1080. Returns the first match, or -1.
    */
   private int find43Index(List<Camera.Size> sizes)
   {
      for (int i = 0; i < sizes.size(); i++)
      {
         int bigEdge = Math.max(sizes.get(i).height, sizes.get(i).width);
         int smallEdge = Math.min(sizes.get(i).height, sizes.get(i).width);
         if (smallEdge == bigEdge * 3 / 4)
         {
            return i;
         }
      }

      return -1;
   }

   /**
    * Among the 4:3 sizes, picks the one whose long edge is nearest to idealWidth. Sizes 10000 or
    * more away never win. If nothing qualifies, index 0 is returned. For example, with idealWidth
    * 1080 and sizes 1280x960 (diff 200), 640x480 (diff 440) and 1440x1080 (diff 360), the result
    * is index 0.
    */
   private int findClosestIndex(List<Camera.Size> sizes, int idealWidth, int idealHeight)
   {
      int size = sizes.size();

      int closestIndex = 0;
      int smallestDiff = 10000;
      int startingIndex = -1;
      boolean foundIt = false;

      for (int i = 0; i < size && !foundIt; i++)
      {
         int bigEdge = Math.max(sizes.get(i).height, sizes.get(i).width);
         int smallEdge = Math.min(sizes.get(i).height, sizes.get(i).width);

         // size eligible, it's 4x3
         if (smallEdge == bigEdge * 3 / 4)
         {
            int bigDiff = Math.abs(bigEdge - idealWidth);

            if (bigDiff < smallestDiff)
            {
               closestIndex = i;
               smallestDiff = bigDiff;
               startingIndex = i;
            }
            else if (bigEdge == idealWidth)
            {
               foundIt = true;
            }
         }
      }

      if (startingIndex != -1)
      {
         closestIndex = startingIndex;
      }

      return closestIndex;
   }

   /**
    * Throws away the recorded clip and returns to a fresh pre-capture state. The camera is
    * released and reopened because the recorder had used it, and setupPreview then reconfigures it
    * for stills.
    */
   final void discardVideo()
   {
      // tear down, reset camera, settings for image:
      state = CaptureState.READY;
      // The boolean result of delete is ignored, so a file that is already missing is not treated
      // as an error.
      videoFile.delete();
      releaseCamera();
      camera = openCamera();
      setupPreview();
      updateViewVisibility();
      captureButton.setVisibility(View.VISIBLE);
      videoProgress.setVisibility(View.INVISIBLE);

      /*
         Animate capture button resetting to initial size;
      */
      ViewGroup.LayoutParams layoutParams = captureButton.getLayoutParams();
      // The width is set straight to the full value, then resetAnimator animates from
      // captureWidthBase back to captureWidth. When it ends, ProgressResetListener sets the
      // progress bar to 0.
      layoutParams.width = captureWidth;
      captureButton.setLayoutParams(layoutParams);
      resetAnimator.setIntValues(captureWidthBase, captureWidth);
      resetAnimator.start();
   }

   /**
    * Two conditions must both hold: readyToSave, set when the capture end animation finishes, and
    * state SAVED_PICTURE. Moving to DONE_PICTURE and then, via notifyResult, to READY means a
    * second call reports nothing.
    */
   final void finishPhoto()
   {
      if (readyToSave && state == CaptureState.SAVED_PICTURE)
      {
         state = CaptureState.DONE_PICTURE;
         AnalyticsTracker.logEvent(AnalyticsEvent.CameraDidCapturePhoto);
         notifyResult(photoFile, "image");
      }
   }

   /**
    * Sets TAKING_PICTURE before anything else, so a pending TakePictureRunnable sees a state other
    * than TOUCH_DOWN and does nothing. If the camera throws, the error is only logged and the
    * state stays TAKING_PICTURE.
    */
   final void takePicture()
   {
      try
      {
         state = CaptureState.TAKING_PICTURE;

         // On one device model the front camera's 90 and 270 are swapped. For example, rotation
         // 270 becomes a JPEG rotation of 90 there. Every other device uses rotation as it is.
         int orientation = rotation;
         // swap the 90 and 270 orientations for the front camera of the SAMSUNG-SGH-I537:
         Camera.CameraInfo info = new Camera.CameraInfo();
         Camera.getCameraInfo(cameraId, info);
         if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && Build.MODEL.compareTo("SAMSUNG-SGH-I537") == 0)
         {
            if (rotation == 270)
            {
               orientation = 90;
            }

            if (rotation == 90)
            {
               orientation = 270;
            }
         }

         AnalyticsTracker.logEvent(AnalyticsEvent.CameraDidSwitchToPhotoCapture);
         Camera.Parameters params = camera.getParameters();
         params.setRotation(orientation);
         List<String> focusModes = params.getSupportedFocusModes();
         // Replaces the continuous picture focus set by setupPreview with plain auto focus for the
         // shot, when the camera supports it.
         if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
         {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
         }
         camera.setParameters(params);
         // Only the JPEG callback is given; the shutter and raw callbacks are null. The data
         // arrives as JPEG because setupPreview set that format at quality 90.
         camera.takePicture(null, null, pictureCallback);
      }
      catch (RuntimeException e)
      {
         DebugLog.error("CAMERADEBUG", "error taking picture: " + e.getMessage());
      }
   }

   /**
    * Configures the camera and the MediaRecorder but neither prepares nor starts recording;
    * startRecording does that. Any RuntimeException is only logged, which can leave the recorder
    * configured only part of the way.
    */
   final void prepareRecorder()
   {
      try
      {
         Camera.CameraInfo info;

         // Gives names of the form /Video-yyyyMMdd_HHmmss.mp4, so two recordings within the same
         // second get the same path.
         String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
         String imageFileName = "/Video-" + timeStamp;

         // Uses the app-specific external DCIM directory, which is null when external storage is
         // unavailable; the else branch then uses the shared DCIM/Video folder. The result of
         // mkdirs is ignored, so an existing folder is fine.
         File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM);
         if (storageDir != null)
         {
            String folderPath = storageDir.getAbsolutePath() + "/Video";
            File folder = new File(folderPath);
            folder.mkdirs();
            videoFile = new File(folderPath + imageFileName + ".mp4");
         }
         else
         {
            String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Video";
            File folder = new File(folderPath);
            folder.mkdirs();
            videoFile = new File(folderPath + imageFileName + ".mp4");
         }

         // Reopens the same cameraId before attaching it to the recorder. Camera.open throws a
         // RuntimeException if the camera can't be opened, and the catch below handles it.
         releaseCamera();
         camera = Camera.open(cameraId);
         Camera.Parameters params = camera.getParameters();

         //set orientation for display, by querying the camera for its properties
         info = new Camera.CameraInfo();
         Camera.getCameraInfo(cameraId, info);
         // The sensor orientation is used as the display orientation, and front cameras get 90 and
         // 270 swapped. setupPreview applies the same mapping.
         camera.setDisplayOrientation(info.orientation);

         // swap 90 and 270 for front-facing cameras
         if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
         {
            if(info.orientation == 270)
            {
               camera.setDisplayOrientation(90);
            }
            else if(info.orientation == 90)
            {
               camera.setDisplayOrientation(270);
            }
         }

         // focus stuff
         List<String> focusModes = params.getSupportedFocusModes();
         if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
         {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
         }
         else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
         {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
         }

         params.set("cam_mode", 1);
         mediaRecorder = new MediaRecorder();
         // MediaRecorder needs this order: camera, then sources, then profile. The profile sets
         // the output format and encoders, and the video size set below overrides the profile's
         // frame size.
         mediaRecorder.setCamera(camera);

         /*
         * Set sources
         */
         mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
         mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

         CamcorderProfile profile;
         // Prefers the 480p profile, then HIGH, then LOW, whichever this camera id supports first.
         if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P))
         {
            profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
         }
         else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH))
         {
            profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
         }
         else
         {
            profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
         }

         mediaRecorder.setProfile(profile);

         List<Camera.Size> videoSizes = params.getSupportedVideoSizes();
         List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
         // When the camera lists no video sizes, the profile's frame size is kept and the preview
         // size and layout are left as they are.
         if (videoSizes != null && videoSizes.size() > 0)
         {
            int squareIndex = findSquareIndex(videoSizes);

            // Square path: a square video, with a square preview if one exists, otherwise a 4:3
            // preview padded by black bars. runOnUiThread applies the surface and padding changes
            // on the UI thread, and runs them at once if already there.
            if (squareIndex != -1) // supposedly supports square
            {
               Camera.Size videoSize = videoSizes.get(squareIndex);
               mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
               int squarePreviewIndex = findSquareIndex(previewSizes);
               if (squarePreviewIndex != -1)
               {
                  Camera.Size previewSize = previewSizes.get(squarePreviewIndex);
                  params.setPreviewSize(previewSize.width, previewSize.height);
                  getActivity().runOnUiThread(new SquarePreviewRunnable());
               }
               else
               {
                  // no square preview size, fall back to a 4:3 preview
                  Camera.Size previewSize = previewSizes.get(find43Index(previewSizes));
                  params.setPreviewSize(previewSize.width, previewSize.height);
                  getActivity().runOnUiThread(new OffsetPreviewRunnable());
               }
            }
            else // try to find the closest, and set that, then resize the preview size it accordingly:
            {
               // Non-square path: picks the 4:3 video size whose long edge is nearest to the
               // screen width, and shows the full 4:3 preview with no bars.
               int closestIndex = findClosestIndex(videoSizes, screenTools.width(), screenTools.height());

               Camera.Size videoSize = videoSizes.get(closestIndex);
               mediaRecorder.setVideoSize(videoSize.width, videoSize.height);

               Camera.Size previewSize = previewSizes.get(find43Index(previewSizes));
               params.setPreviewSize(previewSize.width, previewSize.height);

               getActivity().runOnUiThread(new FullPreviewRunnable());
            }
         }

         params.setRecordingHint(true);
         // The flash is turned on as a torch while recording so that it stays lit. stopRecording
         // puts FLASH_MODE_ON back afterwards.
         if (!flashModes.isEmpty() && flashIndex != -1)
         {
            String flashMode = flashModes.get(flashIndex);
            if (flashMode.compareTo(Camera.Parameters.FLASH_MODE_ON) == 0)
            {
               params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
         }

         camera.setParameters(params);
         // Uses the rotation as of this call; later turns of the device do not change the recorded
         // orientation.
         mediaRecorder.setOrientationHint(rotation);
         mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
         // Converts seconds to ms. For example, a 15 s limit becomes 15000. When the limit is
         // reached, MaxLengthInfoListener receives MAX_DURATION_REACHED.
         mediaRecorder.setMaxDuration(maxDuration * 1000);
         videoPreview.setOnPreparedListener(null);
         videoPreview.setOnCompletionListener(null);
         // Preview is stopped and the surface is handed to the recorder, which drives the preview
         // once it starts.
         camera.stopPreview();

         mediaRecorder.setPreviewDisplay(previewSurface.getHolder().getSurface());
      }
      catch (RuntimeException e)
      {
         DebugLog.error("CAMERADEBUG", "error setting up video: " + e.getMessage());
      }
   }

   /**
    * Precondition: prepareRecorder has set up mediaRecorder. unlock must come before prepare so
    * the recorder can use the camera. On failure the recorder is released, the camera is locked
    * back for this process, and the state becomes CANCEL_VIDEO.
    */
   final void startRecording()
   {
      try
      {
         camera.unlock();
         mediaRecorder.setOnInfoListener(infoListener);
         mediaRecorder.setOnErrorListener(errorListener);
         mediaRecorder.prepare();
         mediaRecorder.start();
      }
      catch (IllegalStateException | IOException e)
      {
         DebugLog.error("CAMERADEBUG", "start video Exception: " + e.getMessage());
         releaseRecorder();
         camera.lock();
         state = CaptureState.CANCEL_VIDEO;
      }
   }

   /**
    * Puts flash ON back in place of the torch and removes the info listener so no late
    * max-duration callback arrives. It then locks the camera and stops, resets and releases the
    * recorder. MediaRecorder.stop throws a RuntimeException when no valid data was recorded; that
    * path sets CANCEL_VIDEO and leaves mediaRecorder non-null.
    */
   final void stopRecording()
   {
      try
      {
         if (!flashModes.isEmpty() && flashIndex != -1)
         {
            String flashMode = flashModes.get(flashIndex);
            if (flashMode.compareTo(Camera.Parameters.FLASH_MODE_ON) == 0)
            {
               Camera.Parameters params = camera.getParameters();
               params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
               camera.setParameters(params);
            }
         }
         mediaRecorder.setOnInfoListener(null);
         camera.lock();
         mediaRecorder.stop();
         mediaRecorder.reset();
         mediaRecorder.release();
         mediaRecorder = null;
         state = CaptureState.RECORDED_VIDEO;
         AnalyticsTracker.logEvent(AnalyticsEvent.CameraDidCaptureVideo);
      }
      catch (IllegalStateException e)
      {
         DebugLog.error("CAMERADEBUG", "illegal state for camera: " + e.getMessage());
      }
      catch (RuntimeException e)
      {
         DebugLog.error("CAMERADEBUG", "runtime Exception in stop video, probably stopped too soon: " + e.getMessage());
         state = CaptureState.CANCEL_VIDEO;
      }
   }

   /**
    * Nulls the static field so every user of it sees that the camera is gone. openCamera or
    * Camera.open must run before the next use.
    */
   private void releaseCamera()
   {
      if (camera != null)
      {
         camera.release();        // release the camera for other applications
         camera = null;
      }
   }

   private void releaseRecorder()
   {
      if (mediaRecorder != null)
      {
         mediaRecorder.release();
         mediaRecorder = null;
      }
   }

   /**
    * Configures an already-open camera for still capture, but doesn't start the preview; onResume
    * and the camera switch call startPreview afterwards. A null camera shows an error toast and
    * closes the screen.
    */
   final void setupPreview()
   {
      if (camera == null)
      {
         Toast.makeText(getActivity(), R.string.camera_error, Toast.LENGTH_SHORT).show();
         // Posted, since onResume runs while the fragment manager is executing transactions.
         handler.post(new Runnable()
         {
            @Override
            public void run()
            {
               closeCamera();
            }
         });
      }
      else
      {
         // JPEG at quality 90 is the format the picture callback receives from takePicture.
         Camera.Parameters params = camera.getParameters();
         params.setPictureFormat(ImageFormat.JPEG);
         params.setJpegQuality(90);
         //set orientation for display, by querying the camera for its properties
         Camera.CameraInfo info = new Camera.CameraInfo();
         Camera.getCameraInfo(cameraId, info);
         camera.setDisplayOrientation(info.orientation);

         // swap 90 and 270 for front-facing cameras
         if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
         {
            if(info.orientation == 270)
            {
               camera.setDisplayOrientation(90);
            }
            else if(info.orientation == 90)
            {
               camera.setDisplayOrientation(270);
            }
         }
         camera.stopPreview();

         List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
         // Picks the first 4:3 preview size.
         int squareIndex = find43Index(previewSizes);
         Camera.Size previewSize = previewSizes.get(squareIndex);
         params.setPreviewSize(previewSize.width, previewSize.height);

         List<Camera.Size> picSizes = params.getSupportedPictureSizes();

         if (picSizes != null)
         {
            // Matches the picture size to the preview's width. For example, a 640x480 preview
            // selects the 4:3 picture size whose long edge is nearest to 640.
            int picIndex = findClosestIndex(picSizes, previewSize.width, previewSize.height);
            Camera.Size picSize = picSizes.get(picIndex);
            params.setPictureSize(picSize.width, picSize.height);
         }

         // Fits a 3:4 portrait surface to the screen width. For example, width 1080 gives
         // (1080/3)*4 = 1440, and each bar is (1440-1080)/2 = 180 px.
         int scaledDimension = (screenTools.width() / 3) * 4;
         int width = screenTools.width();
         previewSurface.getHolder().setFixedSize(width, scaledDimension);

         // pad the 4:3 preview with black bars at top and bottom
         int difference = (scaledDimension - width) / 2;
         applyPreviewPadding(difference);

         // focus stuff
         List<String> focusModes = params.getSupportedFocusModes();
         if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
         {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
         }
         else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
         {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
         }

         camera.setParameters(params);

         // A failure here is only logged, and the camera stays open without a display.
         try
         {
            camera.setPreviewDisplay(previewSurface.getHolder());
         }
         catch (IOException e)
         {
            DebugLog.error("CAMERADEBUG", "error setting preview for camera: " + e.getMessage());
         }
      }
   }

   /**
    * Precondition: camera is open. Example: supported [auto, on, off, torch] with current mode
    * "auto" gives flashModes [off, on, auto], flashIndex 2 and the auto icon. A null supported
    * list means the camera has no flash, so flashIndex is -1 and the icon shows off.
    */
   final void setupFlashModes()
   {
      // set flash stuff based on supported:
      Camera.Parameters params = camera.getParameters();
      List<String> modes = params.getSupportedFlashModes();
      String flashMode = params.getFlashMode();
      flashModes.clear();
      if (modes != null)
      {
         if (modes.contains(Camera.Parameters.FLASH_MODE_OFF))
         {
            flashModes.add(Camera.Parameters.FLASH_MODE_OFF);
         }
         if (modes.contains(Camera.Parameters.FLASH_MODE_ON))
         {
            flashModes.add(Camera.Parameters.FLASH_MODE_ON);
         }
         if (modes.contains(Camera.Parameters.FLASH_MODE_AUTO))
         {
            flashModes.add(Camera.Parameters.FLASH_MODE_AUTO);
         }

         flashIndex = -1;
         for (int i = 0; i < flashModes.size() && flashIndex == -1; i++)
         {
            String string = flashModes.get(i);
            if (flashMode.compareTo(string) == 0)
            {
               flashIndex = i;
            }
         }
         updateFlashIcon(flashModes.get(flashIndex));
      }
      else
      {
         flashIndex = -1;
         updateFlashIcon(Camera.Parameters.FLASH_MODE_OFF);
      }
   }

   /**
    * Restores the pre-capture layout: live preview visible, playback, undo, forward and progress
    * hidden. The record dot and video tag appear only in video mode.
    */
   final void updateViewVisibility()
   {
      switchButton.setVisibility(View.VISIBLE);
      flashButton.setVisibility(View.VISIBLE);
      videoPreview.setVisibility(View.INVISIBLE);
      previewSurface.setVisibility(View.VISIBLE);
      undoButton.setVisibility(View.INVISIBLE);
      captureButton.setVisibility(View.VISIBLE);
      forwardButton.setVisibility(View.INVISIBLE);
      videoProgress.setVisibility(View.INVISIBLE);

      // Show the video tag if in video mode.
      if (mode == CaptureMediaType.VIDEO)
      {
         recordDot.setVisibility(View.VISIBLE);
         videoTag.setVisibility(View.VISIBLE);
      }
      else
      {
         recordDot.setVisibility(View.GONE);
         videoTag.setVisibility(View.INVISIBLE);
      }
   }

   /* Click listener with no implementation. Does nothing on click. */
   class NoOpClickListener implements View.OnClickListener
   {
      @Override
      public void onClick(View view)
      {
      }
   }

   /**
    * Finds the views and wires their listeners. No camera is opened here; onResume does that.
    */
   @Override
   public View createContentView(
   LayoutInflater inflater,
   ViewGroup container,
   Bundle savedInstanceState
   )
   {
      // Inflate layout from xml
      ViewGroup view = (ViewGroup) inflater.inflate(
      R.layout.fragment_camera,
      null
      );

      // Get the member variables
      videoPreview = (VideoView) view.findViewById(R.id.activity_camera_video_preview);
      previewSurface = (SurfaceView) view.findViewById(R.id.activity_camera_preview);
      captureButton = (ImageView) view.findViewById(R.id.activity_camera_capture_button);
      closeButton = (ImageView) view.findViewById(R.id.activity_camera_close);
      switchButton = (ImageView) view.findViewById(R.id.activity_camera_switch);
      flashButton = (ImageView) view.findViewById(R.id.activity_camera_flash);
      undoButton = (ImageView) view.findViewById(R.id.activity_camera_undo_button);
      forwardButton = (ImageView) view.findViewById(R.id.activity_camera_forward_button);
      videoProgress = (ProgressBar) view.findViewById(R.id.activity_camera_video_progress);
      spinner = (ProgressBar) view.findViewById(R.id.activity_camera_spinning_circle);
      captureAnimHolder = (ImageView) view.findViewById(R.id.activity_camera_capture_animation_holder);
      videoTag = (TextView) view.findViewById(R.id.activity_camera_video_tag);

      topBar = view.findViewById(R.id.activity_camera_top_bar);
      bottomBar = view.findViewById(R.id.activity_camera_bottom_bar);

      topBlackBar = view.findViewById(R.id.activity_camera_preview_topblackbar);
      bottomBlackBar = view.findViewById(R.id.activity_camera_preview_bottomblackbar);
      recordDot = (ImageView) view.findViewById(R.id.activity_camera_capture_red_dot);

      // Consume clicks on the top and bottom bars.
      NoOpClickListener noOpClickListener = new NoOpClickListener();
      topBar.setOnClickListener(noOpClickListener);
      bottomBar.setOnClickListener(noOpClickListener);

      // Registers this fragment so that surfaceCreated attaches the camera once the surface
      // exists.
      previewSurface.getHolder().addCallback(this);

      // Layer 0 of the progress drawable is made fully transparent, and layer 1 is tinted with the
      // accent colour.
      LayerDrawable progressDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.camera_video_fill_drawable);
      progressDrawable.getDrawable(0).setAlpha(0);
      progressDrawable.getDrawable(1).setColorFilter(Styles.accentColor, PorterDuff.Mode.SRC_ATOP);
      videoProgress.setProgressDrawable(progressDrawable);

      // listen for orientation to get rotation
      orientationListener = new OrientationTracker(getActivity(), SensorManager.SENSOR_DELAY_NORMAL);

      closeButton.setOnClickListener(new CloseClickListener());
      undoButton.setOnClickListener(new CaptureClickListener());
      forwardButton.setOnClickListener(new ForwardClickListener());
      captureButton.setOnTouchListener(captureTouchListener);

      previewSurface.setOnClickListener(new FocusClickListener());

      // The switch button stays hidden unless the device has more than one camera.
      switchButton.setVisibility(View.GONE);
      // Forces onResume to pick a camera through openCamera.
      cameraId = -1;
      if (Camera.getNumberOfCameras() > 1)
      {
         switchButton.setVisibility(View.VISIBLE);
         switchButton.setOnClickListener(new SwitchCameraClickListener());
      }

      // Created empty; setupFlashModes fills it once a camera is open.
      flashModes = new LinkedList<>();
      flashButton.setOnClickListener(new FlashClickListener());

      // setup view for mode:
      recordDot.setVisibility(View.GONE);
      recordDot.setColorFilter(Color.RED);

      if (mode == CaptureMediaType.VIDEO)
      {
         videoTag.setVisibility(View.VISIBLE);
      }
      else if (mode == CaptureMediaType.IMAGE)
      {
         videoTag.setVisibility(View.INVISIBLE);
      }

      updateViewVisibility();

      return view;
   }

   /**
    * Pops the back-stack entry that newInstance added, then tells the listener, then resets the
    * state.
    */
   public void closeCamera()
   {
      getFragmentManager().popBackStackImmediate();
      if (listener != null)
      {
         listener.onCameraClosed();
      }

      state = CaptureState.READY;
   }

   /**
    * Always consumes the back press. A recorded clip is discarded and the screen stays; READY
    * closes the screen; in any other state, such as mid-capture, nothing happens.
    */
   @Override
   public boolean onBackPressed()
   {
      if (state == CaptureState.RECORDED_VIDEO)
      {
         discardVideo();
      }
      else if (state == CaptureState.READY)
      {
         closeCamera();
      }
      return true;
   }

   /**
    * Without arguments deepLink stays null, which selects VIDEO mode, and isProfile stays false,
    * which makes openCamera prefer the back camera.
    */
   @Override
   public void onFragmentCreate(
   Bundle savedInstanceState
   )
   {
      Bundle bundle = getArguments();
      if (bundle != null)
      {
         deepLink = (CaptureMediaType) bundle.getSerializable("cameraDeepLink");
         isProfile = bundle.getBoolean("cameraIsProfile");
      }

      if (deepLink == CaptureMediaType.IMAGE)
      {
         mode = CaptureMediaType.IMAGE;
      }
      else
      {
         mode = CaptureMediaType.VIDEO;
      }

      // init vars:
      handler = new Handler();
      state = CaptureState.READY;
      photoFile = null;
      videoFile = null;
      screenTools = new Tools(getActivity());

      // setup animations:
      fadeInAnim = new AlphaAnimation(0.f, 1.f);
      fadeInAnim.setInterpolator(new DecelerateInterpolator());
      fadeInAnim.setDuration(150);
      fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
      fadeOutAnim.setInterpolator(new AccelerateInterpolator());
      fadeOutAnim.setDuration(150);

      // Scales 1x to 14x around the view's centre over 150 ms. Paired with the fade-in, it forms
      // the first half of the capture animation.
      zoomInAnim = new ScaleAnimation(1.0f, 14.f, 1.f, 14.f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
      zoomInAnim.setInterpolator(new AccelerateInterpolator());
      zoomInAnim.setDuration(150);
      zoomOutAnim = new ScaleAnimation(14.f, 1.0f, 14.f, 1.f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
      zoomOutAnim.setInterpolator(new DecelerateInterpolator());
      zoomOutAnim.setDuration(150);

      captureStartSet = new AnimationSet(false);
      captureStartSet.addAnimation(zoomInAnim);
      captureStartSet.addAnimation(fadeInAnim);
      captureEndSet = new AnimationSet(false);
      captureEndSet.addAnimation(zoomOutAnim);
      captureEndSet.addAnimation(fadeOutAnim);

      captureStartSet.setAnimationListener(new ZoomInAnimationListener());
      captureEndSet.setAnimationListener(new ZoomOutAnimationListener());
      captureAnim = new ScaleAnimation(1.0f, 3.5f, 1.f, 3.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
      captureAnim.setInterpolator(new LinearInterpolator());
      captureAnim.setDuration(10000);

      // Created with no values; discardVideo sets resetAnimator's values before starting it, and
      // shrinkAnimator's values must likewise be set before it starts.
      shrinkAnimator = ValueAnimator.ofInt();
      shrinkAnimator.setDuration(700);
      shrinkAnimator.addUpdateListener(new ShrinkAnimationUpdater());
      shrinkAnimator.addListener(new ProgressShowListener());

      resetAnimator = ValueAnimator.ofInt();
      resetAnimator.setDuration(300);
      resetAnimator.addUpdateListener(new CaptureWidthUpdater());
      resetAnimator.addListener(new ProgressResetListener());

      // Example: with maxDuration 15 the progress runs from 0 to 15000 over 15 s and starts 100 ms
      // after start() is called.
      progressAnimator = ValueAnimator.ofInt(0, maxDuration * 1000);
      progressAnimator.setDuration(maxDuration * 1000);
      progressAnimator.setStartDelay(100);
      progressAnimator.setInterpolator(progressInterpolator);
      progressAnimator.addUpdateListener(new ProgressUpdater());
      progressAnimator.addListener(new MaxLengthEndListener());

      // Log that the user entered the camera page
      VictoriousHelper.createTrackingEvent()
         .addPageParam(AnalyticsParam.Context)
         .logEventWithParams(AnalyticsEvent.CameraUserDidEnter);
   }

   /**
    * An activity that implements VideoRecordListener becomes the listener automatically.
    * setListener can replace it later.
    */
   @Override
   public void onAttach(
   Activity activity
   )
   {
      super.onAttach(activity);

      if (activity instanceof VideoRecordListener)
      {
         listener = (VideoRecordListener) activity;
      }
   }

   /**
    * Stops an active recording first, so the file is finalised before the recorder is released. It
    * then frees the recorder and the camera, which lets other apps use the camera.
    */
   @Override
   public void onPause()
   {
      super.onPause();

      if (state == CaptureState.RECORDING_VIDEO)
      {
         stopRecording();
      }
      releaseRecorder();
      releaseCamera();
      if (mediaPlayer != null)
      {
         mediaPlayer.release();
         mediaPlayer = null;
      }

      // turn off orientation listener:
      orientationListener.disable();
   }

   /**
    * The camera is reopened only in READY state. In any other state, such as a recorded clip
    * waiting for review, the camera stays released after a pause.
    */
   @Override
   public void onResume()
   {
      super.onResume();

      // setup properties on resume
      if (mediaPlayer == null)
      {
         mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
      }
      orientationListener.enable();

      if (state == CaptureState.READY)
      {
         // cameraId is -1 on the first resume, so openCamera chooses by facing. Later resumes
         // reopen the last id, including one picked with the switch button.
         if (cameraId == -1)
         {
            camera = openCamera();
         }
         else
         {
            try
            {
               camera = Camera.open(cameraId);
            }
            catch (RuntimeException e)
            {
               DebugLog.error("CAMERADEBUG", "couldn't open camera on resume: " + e.getMessage());
            }
         }

         // If opening failed, camera is null and setupPreview shows the error and closes the
         // screen.
         setupPreview();
         updateViewVisibility();
         if (camera != null)
         {
            setupFlashModes();
            camera.startPreview();
         }

         // Puts back the capture button width that was stored in captureWidth.
         if (captureWidth != 0 && captureButton != null)
         {
            captureButton.getLayoutParams().width = captureWidth;
            captureButton.requestLayout();
         }
      }
   }

   /**
    * If camera is null, the NullPointerException is a RuntimeException, so it is only logged.
    */
   @Override
   public void surfaceCreated(
   final SurfaceHolder surfaceHolder
   )
   {
      if (surfaceHolder != null)
      {
         try
         {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
         }
         catch (RuntimeException | IOException e)
         {
            DebugLog.error("CAMERADEBUG", "Error setting camera preview: " + e.getMessage());
         }
      }
   }

   @Override
   public void surfaceChanged(
   SurfaceHolder surfaceHolder,
   int format,
   int width,
   int height
   )
   {
   }

   @Override
   public void surfaceDestroyed(
   SurfaceHolder surfaceHolder
   )
   {
   }

   // takes the picture if the capture button is still held down after the delay
   Runnable pressRunnable = new TakePictureRunnable();

   /**
    * Receives the JPEG bytes and hands them, together with this fragment, to SavePictureTask.
    */
   class PictureTakenCallback implements Camera.PictureCallback
   {
      @Override
      public void onPictureTaken(byte[] bytes, Camera camera)
      {
         new SavePictureTask(CameraFragment.this, bytes).execute();
      }
   }

   private Camera.PictureCallback pictureCallback = new PictureTakenCallback();

   class RecordErrorListener implements MediaRecorder.OnErrorListener
   {
      @Override
      public void onError(MediaRecorder mediaRecorder, int what, int extra)
      {
         DebugLog.error("CAMERADEBUG", "media recorder error: what=" + what + " extra=" + extra);
      }
   }

   /**
    * Handles only the max-duration event: it sets MAX_LENGTH_VIDEO, stops recording through
    * StopVideoTask, and fills the progress bar.
    */
   class MaxLengthInfoListener implements MediaRecorder.OnInfoListener
   {
      @Override
      public void onInfo(MediaRecorder mr, int what, int extra)
      {
         if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
         {
            state = CaptureState.MAX_LENGTH_VIDEO;
            new StopVideoTask(CameraFragment.this).execute(); // stop recording in the background
            videoProgress.setProgress(videoProgress.getMax());
         }
      }
   }

   /**
    * Field initialisers run before the constructor body, so this interpolator exists by the time
    * onFragmentCreate attaches it to progressAnimator.
    */
   private PowerOutInterpolator progressInterpolator = new PowerOutInterpolator(this, 1.6f);
   private MediaRecorder.OnInfoListener infoListener = new MaxLengthInfoListener();
   private MediaRecorder.OnErrorListener errorListener = new RecordErrorListener();

   /**
    * The start hides the capture button behind the animation holder; the end chains straight into
    * captureEndSet.
    */
   class ZoomInAnimationListener implements Animation.AnimationListener
   {
      @Override
      public void onAnimationEnd(Animation animation)
      {
         captureAnimHolder.startAnimation(captureEndSet);
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }

      @Override
      public void onAnimationStart(Animation animation)
      {
         captureAnimHolder.setVisibility(View.VISIBLE);
         captureButton.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Marks the animation as finished and restores the button. finishPhoto then reports the photo
    * only if saving has already reached SAVED_PICTURE.
    */
   class ZoomOutAnimationListener implements Animation.AnimationListener
   {
      @Override
      public void onAnimationEnd(Animation animation)
      {
         readyToSave = true;
         captureAnimHolder.setVisibility(View.INVISIBLE);
         captureButton.setVisibility(View.VISIBLE);
         finishPhoto(); // finishes only if the picture has been saved
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }

      @Override
      public void onAnimationStart(Animation animation)
      {
      }
   }

   /* Onclick listener for the close button in the top bar. */
   class CloseClickListener implements View.OnClickListener
   {
      /**
       * Logs the exit and then uses onBackPressed, so the close button follows the same state
       * rules as the back key.
       */
      @Override
      public void onClick(View view)
      {
         // Log that the user exited the camera page
         VictoriousHelper.createTrackingEvent()
            .addPageParam(AnalyticsParam.Context)
            .logEventWithParams(AnalyticsEvent.CameraUserDidExit);

         onBackPressed();
      }
   }

   /* Onclick listener for the undo button. */
   class CaptureClickListener implements View.OnClickListener
   {
      /**
       * The undo button always discards the current clip and reopens the camera for a new capture.
       */
      @Override
      public void onClick(View view)
      {
         discardVideo();
      }
   }

   /* Onclick listener for the forward (next) button. */
   class ForwardClickListener implements View.OnClickListener
   {
      /**
       * Hands the recorded clip to the listener; notifyResult then sets READY.
       */
      @Override
      public void onClick(View view)
      {
         notifyResult(videoFile, "video");
      }
   }

   class OrientationTracker extends OrientationEventListener
   {
      public OrientationTracker(Context context, int rate)
      {
         super(context, rate);
      }

      /**
       * Rounds the angle to the nearest multiple of 90, for example 100 becomes 90 and 350 becomes
       * 360. Front camera: rotation = (sensor - device + 360) % 360, so sensor 270 with device 90
       * gives 180. Back camera: rotation = (sensor + device) % 360, so sensor 90 with device 360
       * gives 90.
       */
      @Override
      public void onOrientationChanged(int i)
      {
         if (i != OrientationEventListener.ORIENTATION_UNKNOWN && cameraId != -1)
         {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int orientation = (i + 45) / 90 * 90;
            rotation = 0;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
               rotation = (info.orientation - orientation + 360) % 360;
            }
            else
            {  // back-facing
               rotation = (info.orientation + orientation) % 360;
            }
         }
      }
   }

   class FocusClickListener implements View.OnClickListener
   {
      /**
       * Tap-to-focus works only in READY. Any autofocus in progress is cancelled, AUTO mode is set
       * when supported, and a new focus pass starts with no callback. Errors are only logged.
       */
      @Override
      public void onClick(View view)
      {
         if (camera != null && state == CaptureState.READY)
         {
            try
            {
               camera.cancelAutoFocus();
               Camera.Parameters parameters = camera.getParameters();
               List<String> focusModes = parameters.getSupportedFocusModes();
               if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
               {
                  parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                  camera.setParameters(parameters);
               }
               camera.autoFocus(null);
            }
            catch (RuntimeException e)
            {
               DebugLog.error("CAMERADEBUG", "preview focus failed: " + e.getMessage());
            }
         }
      }
   }

   class SwitchCameraClickListener implements View.OnClickListener
   {
      /**
       * Cycles through ids 0..n-1 and wraps round, so with two cameras id 1 becomes 0. The preview
       * must be restarted here because setupPreview stops it and doesn't start it again.
       */
      @Override
      public void onClick(View view)
      {
         if (state == CaptureState.READY)
         {
            camera.stopPreview();
            camera.release();
            cameraId++;
            if (cameraId >= Camera.getNumberOfCameras())
            {
               cameraId = 0;
            }

            camera = Camera.open(cameraId);
            setupPreview();
            setupFlashModes();
            camera.startPreview();
         }
      }
   }

   class FlashClickListener implements View.OnClickListener
   {
      /**
       * Cycles through flashModes and wraps round, so with [off, on, auto] index 2 becomes 0
       * (off). It does nothing while capturing or when flashIndex is -1.
       */
      @Override
      public void onClick(View view)
      {
         if (state == CaptureState.READY && flashIndex != -1 && flashModes != null && !flashModes.isEmpty())
         {
            flashIndex++;
            if (flashIndex >= flashModes.size())
            {
               flashIndex = 0;
            }

            updateFlashIcon(flashModes.get(flashIndex));

            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(flashModes.get(flashIndex));
            camera.setParameters(params);
         }
      }
   }

   /**
    * Applies each animated value as the capture button's width in px, and requestLayout makes the
    * change visible.
    */
   class ShrinkAnimationUpdater implements ValueAnimator.AnimatorUpdateListener
   {
      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
         Integer value = (Integer) animation.getAnimatedValue();
         captureButton.getLayoutParams().width = value;
         captureButton.requestLayout();
      }
   }

   class CaptureWidthUpdater implements ValueAnimator.AnimatorUpdateListener
   {
      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
         Integer value = (Integer) animation.getAnimatedValue();
         captureButton.getLayoutParams().width = value;
         captureButton.requestLayout();
      }
   }

   class ProgressShowListener implements Animator.AnimatorListener
   {

      @Override
      public void onAnimationStart(Animator animation)
      {

      }

      /**
       * The progress bar appears only once the capture button has finished shrinking.
       */
      @Override
      public void onAnimationEnd(Animator animation)
      {
         videoProgress.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationCancel(Animator animation)
      {

      }

      @Override
      public void onAnimationRepeat(Animator animation)
      {

      }
   }

   class ProgressResetListener implements Animator.AnimatorListener
   {

      @Override
      public void onAnimationStart(Animator animation)
      {

      }

      /**
       * Sets the progress bar to 0 once the capture button has grown back.
       */
      @Override
      public void onAnimationEnd(Animator animation)
      {
         videoProgress.setProgress(0);
      }

      @Override
      public void onAnimationCancel(Animator animation)
      {

      }

      @Override
      public void onAnimationRepeat(Animator animation)
      {

      }
   }

   class ProgressUpdater implements ValueAnimator.AnimatorUpdateListener
   {

      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
         // The animated value is the elapsed time in ms.
         Integer value = (Integer) animation.getAnimatedValue();
         videoProgress.setProgress(value.intValue());
      }
   }

   class MaxLengthEndListener implements Animator.AnimatorListener
   {

      @Override
      public void onAnimationStart(Animator animation)
      {

      }

      /**
       * ValueAnimator also calls onAnimationEnd after a cancel, so cancelling progressAnimator
       * sets MAX_LENGTH_VIDEO as well.
       */
      @Override
      public void onAnimationEnd(Animator animation)
      {
         state = CaptureState.MAX_LENGTH_VIDEO;
      }

      @Override
      public void onAnimationCancel(Animator animation)
      {

      }

      @Override
      public void onAnimationRepeat(Animator animation)
      {

      }
   }

   class SquarePreviewRunnable implements Runnable
   {
      @Override
      public void run()
      {
         // Square video with a square preview: the surface is width x width and the bars collapse.
         previewSurface.getHolder().setFixedSize(screenTools.width(), screenTools.width());
         applyPreviewPadding(0);
      }
   }

   class OffsetPreviewRunnable implements Runnable
   {
      @Override
      public void run()
      {
         // Square video with a 4:3 preview. For example, width 1080 gives a 1080x1440 surface with
         // 180 px bars, so the visible area between the bars is square.
         previewSurface.getHolder().setFixedSize(screenTools.width(), (screenTools.width() / 3) * 4);
         int difference = Math.abs(screenTools.width() - (screenTools.width() / 3) * 4);
         difference = difference / 2;
         applyPreviewPadding(difference);
      }
   }

   class FullPreviewRunnable implements Runnable
   {
      @Override
      public void run()
      {
         // Non-square video: the full 3:4 surface with no bars.
         previewSurface.getHolder().setFixedSize(screenTools.width(), (screenTools.width() / 3) * 4);
         applyPreviewPadding(0);
      }
   }

   class TakePictureRunnable implements Runnable
   {
      @Override
      public void run()
      {
         // Fires 400 ms after the press. It takes the picture only if the button is still down. A
         // release before then has already moved the state away from TOUCH_DOWN, which prevents a
         // second shot.
         if (state == CaptureState.TOUCH_DOWN)
         {
            state = CaptureState.TAKING_PICTURE;
            takePicture();
         }
      }
   }

   /* Touch listener for the capture button. */
   private View.OnTouchListener captureTouchListener = new CaptureTouchListener();

   /**
    * Returns true for every event; claiming ACTION_DOWN is what makes the view deliver the
    * matching ACTION_UP here.
    */
   class CaptureTouchListener implements View.OnTouchListener
   {

      @Override
      public boolean onTouch(View view, MotionEvent motionEvent)
      {
         switch (motionEvent.getActionMasked())
         {
            case MotionEvent.ACTION_DOWN:
               if (state == CaptureState.READY)
               {
                  if (mode == CaptureMediaType.IMAGE)
                  {
                     // Photo mode: the picture is taken either 400 ms into the hold or on release,
                     // whichever comes first. The button grows via captureAnim while it is held.
                     state = CaptureState.TOUCH_DOWN;
                     // take the picture after the delay unless the touch was already released
                     handler.postDelayed(pressRunnable, 400);
                     captureButton.startAnimation(captureAnim);
                  }
                  else if (mode == CaptureMediaType.VIDEO)
                  {
                     // Video mode: preparation runs in PrepareVideoTask. A release while it is
                     // still prepping is recorded below as CANCEL_VIDEO.
                     state = CaptureState.PREPPING_VIDEO;
                     captureAnim.cancel();
                     captureAnim.reset();
                     prepTask = new PrepareVideoTask(CameraFragment.this);
                     prepTask.execute();
                  }
               }
               break;

            case MotionEvent.ACTION_UP:
            {
               switch (state)
               {
                  case TOUCH_DOWN:
                  {
                     if (mode == CaptureMediaType.IMAGE)
                     {
                        // takePicture switches the state first, so removing the delayed runnable
                        // afterwards can't lead to a second shot.
                        takePicture();
                        handler.removeCallbacks(pressRunnable);
                     }
                     else if (mode == CaptureMediaType.VIDEO)
                     {
                     }
                     break;
                  }
                  case PREPPING_VIDEO:
                  {
                     state = CaptureState.CANCEL_VIDEO;
                     break;
                  }
                  // Releasing during recording stops it in StopVideoTask.
                  case RECORDING_VIDEO:
                  {
                     stopTask = new StopVideoTask(CameraFragment.this);
                     stopTask.execute();
                     break;
                  }
                  default:
                     DebugLog.error("CAMERADEBUG", "ACTION_UP on unhandled case: " + state.toString());
                     break;
               }
            }
         }
         return true;
      }
   }
}
