/*
 * Turns two kinds of intents into system notifications on the IntentService worker thread. show
 * builds a PendingIntent that opens the splash activity, with the deep link as its data and the
 * push id as an extra. It posts the notification under an id that also serves as the PendingIntent
 * request code. A push's preview image is loaded synchronously before the notification is posted.
 */
package com.daltaro;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.creator.machinima.R;
import com.daltaro.imaging.NotificationHelper;
import com.daltaro.model.LocalNotification;
import com.daltaro.model.PushNotification;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the app's notifications: the vote cooldown alarm that BallisticsView sets (extras
 * "BALLISTIC" with the vote type name and "notif_data" with the scaffold's local notification) and
 * incoming push messages. A tap opens the splash screen with the notification's deep link.
 */
public class GcmIntentService extends IntentService
{
	public GcmIntentService()
	{
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A null intent carries nothing to show.
		if (intent == null)
		{
			return;
		}

		if (intent.hasExtra("BALLISTIC"))
		{
			// Without a configured cooldown notification there is nothing to show.
			LocalNotification notification = (LocalNotification) intent.getSerializableExtra("notif_data");
			if (notification != null)
			{
				show(ScreenType.BALLISTIC_REQUESTCODE.requestCode, notification.getDeeplinkUrl(), null, null,
						notification.getMessage(), getString(R.string.app_name));
			}
		}
		else
		{
			PushNotification push = PushNotification.fromBundle(intent.getExtras());
			if (push != null)
			{
				String deepLink = push.getDeepLink() == null ? null : push.getDeepLink().getUri().toString();
				String title = push.getSubject() == null ? getString(R.string.app_name) : push.getSubject();
				// Pushes with the same notification id share one notification slot and replace
				// each other; pushes without an id all share slot 0.
				int id = push.getNotificationId() == null ? 0 : push.getNotificationId().hashCode();
				show(id, deepLink, push.getNotificationId(), loadImage(push.getMediaPreviewUrl()), push.getBody(), title);
			}
		}
	}

	/**
	 * Runs on the service's worker thread, so the image is loaded synchronously.
	 */
	private Bitmap loadImage(String url)
	{
		// Without an image url, or before ImageLoader is initialised, the notification is posted
		// without a picture.
		if (url == null || !ImageLoader.getInstance().isInited())
		{
			return null;
		}
		return ImageLoader.getInstance().loadImageSync(url);
	}

	private void show(int id, String deepLink, String notificationId, Bitmap image, String message, String title)
	{
		Intent open = new Intent(this, ScreenType.SPLASH.activityClass);
		if (deepLink != null)
		{
			open.setData(Uri.parse(deepLink));
		}
		if (notificationId != null)
		{
			open.putExtra(PushNotification.KEY_NOTIFICATION_ID, notificationId);
		}
		// With FLAG_UPDATE_CURRENT, a PendingIntent that matches a live one (same request code and
		// intent) receives the new extras; FLAG_IMMUTABLE stops other apps from changing it.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifying again with an id already on screen updates that notification in place.
		manager.notify(id, NotificationHelper.buildNotification(this, pendingIntent, image, message, title));
	}
}
