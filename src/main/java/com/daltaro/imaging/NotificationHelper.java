package com.daltaro.imaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.net.Requests;
import com.evlalio.android.Resource;

import java.util.Locale;

/**
 * NotificationHelper provides methods for interacting with Notification and Google Play Services.
 */
@SuppressWarnings("deprecation")
public class NotificationHelper {

    /**
     * Shared with GcmRegistrationTask and PushRegistrationCallback so push logs use one tag.
     */
    static final String logTag = "Victorious:" + NotificationHelper.class.getName();

    /**
     * Build the notification object.
     *
     * @param context        The context to create the notification in
     * @param pendingIntent  The pending intent that will execute on touch
     * @param image          Optional image to use in the notification layout
     * @param message        The message text to show directly in the notification
     * @param title          Title string to include
     * @return               The newly built notification
     */
    public static Notification buildNotification(Context context, PendingIntent pendingIntent,
            Bitmap image, String message, String title) {
        // Auto-cancel is enabled, so the notification dismisses when tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentTitle(title);

        // With an image, the big-picture style is used; without one, a text style repeats title
        // and message so the expanded view still shows text.
        if (image != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(image);
            notificationBuilder.setStyle(bigPictureStyle);
        } else {
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
            notificationStyle.setBigContentTitle(title);
            notificationStyle.bigText(message);
            notificationBuilder.setStyle(notificationStyle);
        }

        return notificationBuilder.build();
    }

    /**
     * Does nothing when a registration ID is already stored, unless the app version was upgraded,
     * which clears it first.
     */
    public static void startGcmRegistration() {
        AppToolkit toolkit = AppToolkit.getInstance();
        UserPreferences prefs = toolkit.getPreferences();
        Context ctx = toolkit.getContext();

        // if this version was just upgraded, reset the stored device push
        // registration ID so that we will request a new one.
        if (prefs.isVersionUpgraded()) {
            prefs.clearGcmRegistration();
        }

        // Registration runs off the main thread; a null stored ID is the only trigger.
        if (prefs.getGcmRegistration() == null) {
            AsyncTask<Void, Void, Void> psServicesTask = new GcmRegistrationTask(ctx, prefs);

            // execute throws IllegalStateException if the task was already started; it is logged
            // rather than propagated.
            try {
                psServicesTask.execute();
            } catch (IllegalStateException exception) {
                DebugLog.error(logTag, "Exception when attempting to start background thread", exception);
            }
        }
    }

    /**
     * Cancel all notifications associated with the app.
     *
     * @param context   The application context
     */
    public static void cancelAllNotifications(Context context) {
        // Cancels every notification this app posted, not only those built here.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Return the resource ID for the current notification icon.
     *
     * @return  The ID integer
     */
    public static int getNotificationIcon() {
        // Falls back to the launcher icon when the app name is empty or no matching drawable
        // exists.
        int icon = R.drawable.ic_launcher; // default icon

        String appFilter = Resource.getString(R.string.app_name);

        if (!VictoriousHelper.isEmpty(appFilter)) {
            Context context = AppToolkit.getInstance().getContext();
            Resources res = context.getResources();

            // Picks a drawable by the app name's first letter, lowercased with Locale.US so it
            // does not depend on the device locale; for example, an app name starting with "M"
            // looks up notification_icons_m. getIdentifier returns 0 when no resource matches.
            int appIcon = res.getIdentifier("notification_icons_" + appFilter.toLowerCase(Locale.US).charAt(0),
                    "drawable", AppToolkit.getInstance().getContext().getPackageName());

            if (appIcon != 0) {
                icon = appIcon;
            }
        }

        return icon;
    }

    /**
     * Register the provided registration ID for push notifications
     *
     * @param registrationId   The registration ID from the GCM service
     */
    static void registerForPush(String registrationId) {
        // The ID is stored locally only after the backend accepts it, in PushRegistrationCallback.
        Requests.registerForPushNotifications(new PushRegistrationCallback(registrationId), registrationId);
    }

}
