/*
 * Checks creating a poll from home's create sheet. A crop app is registered for the crop action
 * and the device gets one photo. A one-letter answer makes submit refuse with a toast. Answer A's
 * picture comes from image search, whose result is passed to home and followed by crop, which
 * answers the crop request by writing a JPEG where the request asks. Answer B's picture comes from
 * the workspace gallery after the crop app is removed, so no crop step follows. Submitting must
 * store a ugc_poll post with both labels and show it under Recent.
 */
package com.daltaro;

import static com.daltaro.PostPageTest.home;
import static com.daltaro.WorkspaceTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.creator.machinima.R;
import com.daltaro.activities.ImageSearchActivity;
import com.daltaro.activities.WorkspaceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A poll made from home's create sheet, its answer pictures found by image search and in the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PollCreateTest {
    @After
    public void reset() throws Exception {
        // Runs a new PostPageTest instance's reset, so both tests leave the same state behind.
        new PostPageTest().reset();
    }

    static EditText field(View root, int hint) {
        // Matches an EditText whose hint equals the string resource, read through the root's
        // context.
        return find(root, EditText.class, e -> root.getContext().getString(hint).contentEquals(e.getHint()));
    }

    /** The device's crop app: it writes the cropped picture where the intent asks and answers OK. */
    static void crop(Activity home) throws Exception {
        // Peeked first so the request stays queued; the next line removes that same request and
        // checks its action.
        Intent request = AppRun.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult()).intent;
        assertEquals("com.android.camera.action.CROP", shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The output path comes from the request's EXTRA_OUTPUT URI, so the picture lands where
        // the app asked for it.
        try (FileOutputStream out = new FileOutputStream(((android.net.Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The OK result carries no data; the picture exists only in the file written above.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void shortAnswerIsRefusedThenPollWithSearchedAndGalleryPicturesIsPosted() throws Exception {
        // A package-manager entry only; no crop activity ever runs, and crop answers the request
        // instead.
        ComponentName cropApp = new ComponentName("com.example.crop", "com.example.crop.Crop");
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter covers the crop action in the default category for any image type.
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cropApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cropApp, filter);
        // Gives the device one photo, which the workspace gallery offers later.
        WorkspaceTest.DeviceMedia.have(WorkspaceTest.photo(), null);
        Activity home = home("alice@appserver.example", "alice123");
        CreateSheetTest.create(home, "POLL");
        View root = home.getWindow().getDecorView();
        EditText question = AppRun.waitFor(() -> field(root, R.string.ask_a_question));
        question.setText("Tea or coffee?");
        // A one-letter answer A, which the submit below refuses with the empty-answer message.
        field(root, R.string.poll_option_a).setText("T");
        field(root, R.string.poll_option_b).setText("Coffee");
        // Kept so the test can later see that this fragment was replaced after posting.
        Fragment poll = home.getFragmentManager().findFragmentById(R.id.fragment_container);
        // The top bar's image icon button acts as submit.
        View submit = find(root, com.daltaro.view.TopBar.class, t -> true).getImageIconButton();
        submit.performClick();
        // Checked right after the click, with no wait.
        assertEquals(home.getString(R.string.msg_answer_empty), ShadowToast.getTextOfLatestToast());
        field(root, R.string.poll_option_a).setText("Tea");

        // Answer A: an image found by search, then cropped.
        home.findViewById(R.id.search_a).performClick();
        // Taken off home's queue so this exact intent can be answered with the search's result.
        Intent searchIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        ImageSearchActivity search = AppRun.open(searchIntent);
        EditText searchField = find(search.getWindow().getDecorView(), EditText.class, e -> true);
        searchField.setText("sunset");
        // onEditorAction with the search action runs the field's editor-action handling as the
        // keyboard's search key would.
        searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for a grid holding at least one result.
        GridView grid = AppRun.waitFor(() -> find(search.getWindow().getDecorView(), GridView.class, g -> g.getChildCount() > 0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppRun.waitFor(search::isFinishing);
        // Robolectric does not pass results between activities itself, so the search's result code
        // and data are handed to home here.
        shadowOf(home).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        crop(home);
        assertTrue(home.findViewById(R.id.image_a).isShown());

        // Answer B: the camera button's workspace, picking the photo from the gallery; no crop app answers now.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(cropApp);
        // With the crop app removed, the gallery pick is expected to show without a crop request.
        home.findViewById(R.id.camera_b).performClick();
        Intent wsIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        WorkspaceActivity ws = AppRun.open(wsIntent);
        AppRun.waitFor(() -> ws.findViewById(R.id.adapter_gallery_image_1) != null);
        ws.findViewById(R.id.adapter_gallery_image_1).performClick();
        // Asserted without waiting, so the gallery tap must finish the workspace at once.
        assertTrue(ws.isFinishing());
        shadowOf(home).receiveResult(wsIntent, shadowOf(ws).getResultCode(), shadowOf(ws).getResultIntent());
        assertTrue(home.findViewById(R.id.image_b).isShown());

        submit.performClick();
        // Polls WorkspaceTest.posted with the question until a matching stored post exists.
        backend.Store.Sequence post = AppRun.waitFor(() -> WorkspaceTest.posted("Tea or coffee?"));
        assertEquals("ugc_poll", post.category);
        assertEquals("Tea", post.nodes.get(0).answers.get(0).label);
        assertEquals("Coffee", post.nodes.get(0).answers.get(1).label);
        // The upload fields serve as the failure message; answer B's media URL must contain the
        // text answer.
        assertTrue(post.uploadFields.toString(), post.nodes.get(0).answers.get(1).mediaUrl.contains("answer"));
        // The poll fragment being replaced shows home has moved on after posting.
        AppRun.waitFor(() -> home.getFragmentManager().findFragmentById(R.id.fragment_container) != poll);
        // Recent is opened so the new question can be looked for on screen.
        PostPageTest.click(root, "Recent");
        AppRun.waitFor(() -> AppRun.visibleText(root).contains("Tea or coffee?"));
    }
}
