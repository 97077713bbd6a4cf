package com.daltaro.imaging;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.daltaro.VictoriousHelper;

import java.lang.ref.WeakReference;

/**
 * A task to generate photo or video thumbnails and display them in a view.
 *
 */
public class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
    private static final String logTag = "Victorious:" + ThumbnailTask.class.getName();

    /**
     * Weak references let the Activity and view be collected if the task outlives them.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<ImageView> imageViewRef;

    private int rotation = 0;
    private int mediaType;
    private long mediaId;

    /**
     * The Activity is captured now, so frag must already be attached when the task is constructed.
     */
    public ThumbnailTask(ImageView theImageView, Fragment frag, long id, int type) {
        this.imageViewRef = new WeakReference<>(theImageView);
        this.activityRef = new WeakReference<>(frag.getActivity());
        this.mediaId = id;
        this.mediaType = type;
    }

    /**
     * Generates a thumbnail bitmap from whatever thing is passed ins as params[0].
     *
     * @param params    File path or URI string
     * @return          The generated bitmap
     */
    protected Bitmap generateThumbnail(String... params) {
        Bitmap bitmap = null;

        // With no parameters, null is returned and nothing is displayed.
        if (params.length == 0) {
            DebugLog.error(logTag, "GenerateThumbnailTask invoked with no parameters");
        } else {
            Activity activity = activityRef.get();
            // A collected Activity means no content resolver is available, so the task yields
            // nothing.
            if (activity == null) {
                return null;
            }

            // Type 0 is a photo, which also needs its EXIF rotation. params[0] must be a file path
            // for that read. Any type other than 0 or 1 yields null.
            if (mediaType == 0) { // photo
                rotation = VictoriousHelper.getExifRotation(params[0]);
                // The thumbnail is looked up by mediaId; params[0] is used only for rotation.
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(),
                        mediaId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            } else if (mediaType == 1) { // video
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), mediaId,
                        MediaStore.Video.Thumbnails.MINI_KIND, null);
            }
        }

        return bitmap;
    }

    /**
     * Populates the thumbnail bitmap in the image view indicated when created.
     *
     * @param bitmap   The bitmap
     */
    protected void applyThumbnail(Bitmap bitmap) {
        ImageView imageView = imageViewRef.get();

        // Skips a gone view, a failed thumbnail or a cancelled task, so a recycled view is not
        // overwritten.
        if (imageView == null || bitmap == null || isCancelled()) {
            return;
        }

        if (mediaType == 0) { // photo
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Rotation was set in the background pass; only photos apply it.
            imageView.setRotation(rotation);
            imageView.setImageBitmap(bitmap);
        } else if (mediaType == 1) { // video
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return generateThumbnail(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        applyThumbnail(bitmap);
    }
}
