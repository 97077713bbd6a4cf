/*
 * Delivers a push message built from the backend's "like" notification to the app's receiver as a
 * c2dm RECEIVE broadcast, then runs the intent service that the receiver starts. The test checks
 * the posted notification's title, launches its tap intent, and expects VideoPage to open on the
 * sequence named at the end of the deeplink. It also expects an init ping that carries the
 * notification id. Last, it waits for the app's push registration id and checks that the backend
 * stored it for the device.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.daltaro.activities.VideoPage;
import com.daltaro.model.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void pushBecomesANotificationWhoseTapOpensItsLinkAndTheAppRegistersForPush() throws Exception {
        Store store = AppRun.backend().store();
        Store.Notification like;
        synchronized (store) {
            // findFirst().get() throws if the store holds no notification of type "like".
            like = store.getNotifications().stream().filter(n -> n.type.equals("like")).findFirst().get();
        }
        // The push service delivers the message to the receiver the manifest declares.
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("subject", like.subject).putExtra("body", like.body)
                .putExtra("notification_id", like.id).putExtra("deeplink", like.deeplink);
        app.sendBroadcast(push);
        // peekNextStartedService leaves the started service in the queue, so the next line still
        // gets it.
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The started service is not run on its own here, so the test builds it with its intent
        // and handles that intent directly.
        Robolectric.buildIntentService(GcmIntentService.class, service).handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is taken as the one produced by this push.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(like.subject, shadowOf(shown).getContentTitle().toString());

        // The tap opens the app at the liked post (the backend's link), and the init ping names the notification.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Activity home = AppRun.open(AppRun.launch(tap));
        // Started activities without a "sequence" extra are skipped until the post page is
        // started.
        Intent page = AppRun.waitFor(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && next.hasExtra("sequence") ? next : null;
        });
        assertEquals(like.deeplink, tap.getDataString());
        assertEquals(VideoPage.class.getName(), page.getComponent().getClassName());
        // The deeplink must end with "/" followed by the opened sequence's id.
        assertTrue(like.deeplink.endsWith("/" + ((Sequence) page.getSerializableExtra("sequence")).getId()));
        synchronized (store) {
            assertTrue(store.getTrackingPings().stream()
                    .anyMatch(p -> p.event.equals("init") && like.id.equals(p.values.get("notif_id"))));
        }

        // After init the app registers with the push service, then gives the backend its id.
        String id = AppRun.waitFor(() -> AppToolkit.getInstance().getPreferences().getGcmRegistration());
        synchronized (store) {
            assertTrue(store.getDevicePushIds().containsValue(id));
        }
    }
}
