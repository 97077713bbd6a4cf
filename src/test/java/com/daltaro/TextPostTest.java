/*
 * Writes a text post from home's create sheet, picks a background colour and a suggested hashtag,
 * publishes it, and checks the post stored in the backend, the upload notification and the Recent
 * feed. Further tests cover leaving the text screen at once and taking a background photo through
 * the workspace camera. posted returns the newest stored post of a category, or null, so waitFor
 * can poll for it, and PostPageTest's reset runs after every test.
 */
package com.daltaro;

import static com.daltaro.PostPageTest.click;
import static com.daltaro.PostPageTest.home;
import static com.daltaro.PostPageTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.creator.machinima.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A text post written from home's create sheet. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class TextPostTest {
    /**
     * Cleanup is shared with PostPageTest by calling its reset after each test.
     */
    @After
    public void reset() throws Exception {
        new PostPageTest().reset();
    }

    static backend.Store.Sequence posted(String category) {
        synchronized (store()) {
            // reduce((a, b) -> b) keeps the last match, the newest post of that category; with no
            // match the result is null and waitFor keeps polling.
            return store().getSequences().stream().filter(s -> s.category.equals(category)).reduce((a, b) -> b).orElse(null);
        }
    }

    static void tapRow(ListView list, int i) {
        // performItemClick needs the child view, which is indexed from the first visible row: for
        // row 2 with row 1 first visible, that is child 1.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
    }

    @Test
    public void writePickColourAndHashtagAndPublish() throws Exception {
        Activity home = home("alice@appserver.example", "alice123");
        CreateSheetTest.create(home, "TEXT");
        EditText edit = AppRun.waitFor(() -> (EditText) home.findViewById(R.id.fragment_publish_edit));
        // The progress bar must be gone before text is entered, so the screen has finished
        // loading.
        AppRun.waitFor(() -> !home.findViewById(R.id.fragment_publish_progressbar).isShown());
        edit.setText("Hello world");
        ListView list = home.findViewById(R.id.fragment_publish_list);
        // The colour check below ties this tap on row 2 to index 1 of pto_color_values.
        tapRow(list, 2);
        // After the hashtag button the same list shows suggestions; the first one's text is read
        // and then tapped, and it is added after a space.
        home.findViewById(R.id.fragment_publish_text_hashtag).performClick();
        AppRun.waitFor(() -> list.getChildCount() > 0);
        String tag = AppRun.visibleText(list.getChildAt(0)).trim();
        tapRow(list, 0);
        assertEquals("Hello world " + tag, edit.getText().toString());
        home.findViewById(R.id.fragment_publish_publish).performClick();
        backend.Store.Sequence post = AppRun.waitFor(() -> posted("ugc_text"));
        assertEquals("Hello world " + tag, post.nodes.get(0).assets.get(0).data);
        // The colour is stored as six hex digits without alpha: 0xFF3366CC masked with 0xFFFFFF
        // formats as 3366CC.
        assertEquals(String.format("%06X", home.getResources().getIntArray(R.array.pto_color_values)[1] & 0xFFFFFF), post.nodes.get(0).assets.get(0).backgroundColor);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must exist, and its title must be the upload-complete title.
        AppRun.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1 && home.getString(R.string.publish_uploading_complete_title)
            .equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle()));
        click(home.getWindow().getDecorView(), "Recent");
        AppRun.waitFor(() -> AppRun.visibleText(home.getWindow().getDecorView()).contains("Hello world"));
    }

    @Test
    public void leavingTheTextScreenAtOnceLeavesTheAppRunning() throws Exception {
        Activity home = home("alice@appserver.example", "alice123");
        // A short wait is passed to create, so back is pressed soon after the text screen appears.
        CreateSheetTest.create(home, "TEXT", java.time.Duration.ofMillis(50));
        assertTrue(home.findViewById(R.id.fragment_publish_edit).isShown());
        home.onBackPressed();
        // The keyboard is asked for 200 ms after the screen opened, when it has already gone.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The text screen's edit field is gone from home after the delayed keyboard request has
        // run.
        assertEquals(null, home.findViewById(R.id.fragment_publish_edit));
    }

    @Test
    @Config(shadows = WorkspaceTest.FramedCamera.class)
    public void backgroundPhotoFromTheCamera() throws Exception {
        // The camera shadow is installed and device media is set before home is built.
        WorkspaceTest.FramedCamera.install();
        WorkspaceTest.DeviceMedia.have(null, null);
        Activity home = home("alice@appserver.example", "alice123");
        CreateSheetTest.create(home, "TEXT");
        EditText edit = AppRun.waitFor(() -> (EditText) home.findViewById(R.id.fragment_publish_edit));
        edit.setText("Green day");
        home.findViewById(R.id.fragment_publish_text_camera).performClick();
        // The camera button starts the workspace for a result; that intent is opened by hand, and
        // the same intent is used to return the result.
        android.content.Intent wsIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        com.daltaro.activities.WorkspaceActivity ws = AppRun.open(wsIntent);
        ws.findViewById(R.id.fragment_gallery_camera_image_button).performClick();
        android.view.View capture = AppRun.waitFor(() -> ws.findViewById(R.id.activity_camera_capture_button));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A down and an up 50 ms apart at the same point make a tap on the capture button.
        capture.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        capture.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        AppRun.waitFor(() -> {
            // Every poll moves the main looper 500 ms ahead, so delayed capture work runs until
            // the workspace finishes.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return ws.isFinishing();
        });
        // The workspace's result code and data are delivered back to home for the original intent,
        // which makes the background removal button appear.
        shadowOf(home).receiveResult(wsIntent, shadowOf(ws).getResultCode(), shadowOf(ws).getResultIntent());
        assertTrue(home.findViewById(R.id.fragment_publish_text_remove).isShown());
        home.findViewById(R.id.fragment_publish_publish).performClick();
        backend.Store.Sequence post = AppRun.waitFor(() -> WorkspaceTest.posted("Green day"));
        // The post holds two assets, the text and its background image.
        assertEquals(2, post.nodes.get(0).assets.size());
        synchronized (store()) {
            // The newest upload belongs to this post, and its background_image file must be
            // non-empty.
            assertTrue(store().getUploads().get(store().getUploads().size() - 1).fileSizes.get("background_image") > 0);
        }
    }
}
