/*
 * Publishes an image while the network is unreachable, checks that its one notification moves from
 * uploading to failed, and restores the network. A second upload then completes, and the failed
 * notification's intent is launched to upload the first image again. By the end, both
 * notifications show the complete title and no third one has been added. PostPageTest's reset runs
 * after the test.
 */
package com.daltaro;

import static com.daltaro.PostPageTest.home;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.creator.machinima.R;
import com.daltaro.activities.WorkspaceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An image upload's notifications: uploading, failed while the network is down, retried from the notification, complete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class UploadTest {
    @After
    public void reset() throws Exception {
        new PostPageTest().reset();
    }

    static String title(Notification n) {
        // String.valueOf turns a missing title into the text null, so the comparisons below never
        // throw.
        return String.valueOf(shadowOf(n).getContentTitle());
    }

    @Test
    public void failedUploadIsRetriedFromItsNotification() throws Exception {
        WorkspaceTest.DeviceMedia.have(WorkspaceTest.photo(), null);
        Activity home = home("alice@appserver.example", "alice123");
        WorkspaceActivity ws = WorkspaceTest.pickImage(home);
        Dialog dialog = WorkspaceTest.done(ws);
        ((EditText) dialog.findViewById(R.id.content_publish_confirm_dialog_caption)).setText("Retried");
        // The network goes down: nothing answers at the proxy's address.
        System.setProperty("http.proxyPort", "1");
        dialog.findViewById(R.id.content_publish_confirm_dialog_publish_button).performClick();
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Right after publishing, the notification shows the uploading title with the caption.
        assertEquals(home.getString(R.string.publish_uploading_title_caption, "Retried"), title(shadowOf(nm).getAllNotifications().get(0)));
        AppRun.waitFor(() -> title(shadowOf(nm).getAllNotifications().get(0)).equals(home.getString(R.string.publish_uploading_failed_title)));
        // The failed title replaces the uploading one in the same notification instead of adding a
        // second.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The backend becomes the JVM's proxy again, so later requests reach it.
        AppRun.backend().useAsProxyForThisJvm();
        // A later upload completes meanwhile; the failed one's notification still retries it.
        Dialog later = WorkspaceTest.done(WorkspaceTest.pickImage(home));
        ((EditText) later.findViewById(R.id.content_publish_confirm_dialog_caption)).setText("Later");
        later.findViewById(R.id.content_publish_confirm_dialog_publish_button).performClick();
        AppRun.waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> title(n).equals(home.getString(R.string.publish_uploading_complete_title))));

        // Tapping the failed notification starts the app again, which uploads once more.
        Notification failed = shadowOf(nm).getAllNotifications().stream().filter(n -> title(n).equals(home.getString(R.string.publish_uploading_failed_title))).findFirst().get();
        // The notification's saved intent is launched as a tap would, starting the app again.
        Intent tap = shadowOf(failed.contentIntent).getSavedIntent();
        AppRun.open(AppRun.launch(tap));
        backend.Store.Sequence post = AppRun.waitFor(() -> WorkspaceTest.posted("Retried"));
        assertEquals("ugc_image", post.category);
        AppRun.waitFor(() -> shadowOf(nm).getAllNotifications().stream().allMatch(n -> title(n).equals(home.getString(R.string.publish_uploading_complete_title))));
        // The retry updates the failed notification in place, so only the two uploads'
        // notifications exist.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }
}
