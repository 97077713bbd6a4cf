/*
 * Shows the system notifications for a media upload: an indeterminate progress notification while
 * it runs, then a success or retry notification when the upload callback fires. The static
 * showUploading methods post the progress entry. An instance built with the same tag and media is
 * handed to the upload request as its ApiCallback. All three notifications use one id under the
 * caller's tag, so each later one replaces the earlier entry for that upload, and both outcomes
 * open SplashPage when tapped and show a short toast.
 */
package com.daltaro.d.upload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.SplashPage;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Model;

import java.io.File;
import java.io.Serializable;

public class UploadNotifier implements ApiCallback
{

    /**
     * Notification tag shared with the progress notification, and also hashed to keep each
     * failure's PendingIntent separate.
     */
    private String tagName;
    private NotificationManager notificationManager;
    private Activity activity;
    /**
     * Kept as Serializable so it can be put into the failure intent as an extra.
     */
    private Serializable media;

    public UploadNotifier(final Activity activity, final String tag, final Serializable media)
    {
        this.activity = activity;
        tagName = tag;
        this.media = media;
        notificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void showUploadingForFile(final Activity activity, final File file, String sequenceTitle, final NotificationManager notifManager)
    {
        // The file's name becomes the tag, so the callback must be built with that same name for
        // its outcome notification to replace this entry.
        showUploading(activity, file.getName(), sequenceTitle, notifManager);
    }


    public static void showUploading(final Activity activity, final String tag, String sequenceTitle, final NotificationManager notifManager)
    {
        String notifTitle = activity.getResources().getString(R.string.publish_uploading_title);

        // A null or empty title falls back to the generic uploading title; otherwise the caption
        // variant formats the sequence title into it.
        if (sequenceTitle != null && !sequenceTitle.isEmpty())
        {
            notifTitle = activity.getResources().getString(R.string.publish_uploading_title_caption, sequenceTitle);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity)
                .setSmallIcon(R.drawable.notif_icon_uploading)
                .setColor(Styles.notificationColor)
                .setContentTitle(notifTitle)
                .setContentText(activity.getResources().getString(R.string.publish_uploading_body))
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setAutoCancel(false)
                .setShowWhen(false);

        // Max 0 with indeterminate true shows a moving bar with no percentage. The
        // setAutoCancel(false) above keeps the entry on tap until an outcome notification replaces
        // it.
        mBuilder.setProgress(0, 0, true);

        Notification notif = mBuilder.build();

        notifManager.notify(tag, ScreenType.UPLOAD_PROGRESS_NOTIF.requestCode, notif);
    }

    public void showUploadComplete(String contentId)
    {
        // Tapping the finished notification opens SplashPage with uploadResult true.
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // outside any task.
        Intent backIntent = new Intent(activity.getApplicationContext(), SplashPage.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backIntent.putExtra("uploadResult", true);

        // Success uses the screen's request code and a failure its tag's hash, so
        // FLAG_UPDATE_CURRENT never replaces the retry extras of an earlier failed upload.
        PendingIntent pi = PendingIntent.getActivity(activity.getApplicationContext(), ScreenType.UPLOAD_PROGRESS_NOTIF.requestCode, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity)
                .setSmallIcon(R.drawable.notif_icon_success)
                .setColor(Styles.notificationColor)
                .setContentTitle(activity.getResources().getString(R.string.publish_uploading_complete_title))
                .setContentText(activity.getResources().getString(R.string.publish_uploading_complete_body))
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setAutoCancel(true)
                .setShowWhen(false)
                .setContentIntent(pi);

        Notification notif = mBuilder.build();

        notificationManager.notify(tagName, ScreenType.UPLOAD_PROGRESS_NOTIF.requestCode, notif);

        Toast.makeText(activity, R.string.upload_success, Toast.LENGTH_SHORT).show();

        Model.getInstance().sequenceCreateNotification();
    }

    @Override
    public void onFailure(ServiceException exception)
    {
        VictoriousHelper.logRequestError(exception);

        Intent backIntent = new Intent(activity.getApplicationContext(), SplashPage.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike success, the intent carries the tag and the media so they come back with the tap.
        backIntent.putExtra("uploadResult", false);
        backIntent.putExtra("uploadTagName", tagName);
        backIntent.putExtra("uploadMedia", media);

        // The tag's hash as request code gives each differently tagged failure its own
        // PendingIntent. Two tags with an equal hash would share one, and the later extras would
        // overwrite the earlier.
        PendingIntent pi = PendingIntent.getActivity(activity.getApplicationContext(), tagName.hashCode(), backIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity)
                .setSmallIcon(R.drawable.notif_icon_retry)
                .setColor(Styles.notificationColor)
                .setContentTitle(activity.getResources().getString(R.string.publish_uploading_failed_title))
                .setContentText(activity.getResources().getString(R.string.publish_uploading_failed_body))
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setAutoCancel(true)
                .setShowWhen(false)
                .setContentIntent(pi);

        Notification notif = mBuilder.build();

        notificationManager.notify(tagName, ScreenType.UPLOAD_PROGRESS_NOTIF.requestCode, notif);

        Toast.makeText(activity, R.string.publish_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Throwable throwable)
    {
        // Only a ServiceException can be passed on; any other Throwable makes the cast throw
        // ClassCastException.
        onFailure((ServiceException)throwable);
    }

    @Override
    public void onSuccess(Object result)
    {
        // The result must be a String, or the cast throws.
        showUploadComplete((String)result);
    }
}
