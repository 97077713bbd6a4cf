/*
 * Creates remixes of existing posts and checks what the backend stores for them. For an image
 * post, the action sheet's meme entry opens WorkspaceActivity in IMAGE_REMIX mode; the test picks
 * the second of three meme types, types the text and publishes with a caption. For a video post,
 * the end card's GIF button starts a download, which the test fulfils itself before broadcasting
 * that it is complete. The workspace then publishes the video as a GIF. Each remix must point back
 * to the post it came from.
 */
package com.daltaro;

import static com.daltaro.PostPageTest.SUNSET;
import static com.daltaro.PostPageTest.home;
import static com.daltaro.PostPageTest.openPost;
import static com.daltaro.PostPageTest.post;
import static com.daltaro.WorkspaceTest.find;
import static com.daltaro.WorkspaceTest.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.creator.machinima.R;
import com.daltaro.activities.ContentPage;
import com.daltaro.activities.VideoPage;
import com.daltaro.activities.WorkspaceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Remixes of a post: a meme of an image post, a GIF of a video post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class RemixTest {
    @After
    public void reset() throws Exception {
        new PostPageTest().reset();
    }

    @Test
    public void memeOfAnImagePost() throws Exception {
        ContentPage page = openPost(home("carol@appserver.example", "carol123"), SUNSET);
        // The meme is started only after the post's preview has a loaded bitmap.
        AppRun.waitFor(() -> page.getMediaView().getPreviewBitmap() instanceof BitmapDrawable
            && ((BitmapDrawable) page.getMediaView().getPreviewBitmap()).getBitmap() != null);
        View sheet = ActionSheetTest.sheet(page);
        assertTrue(PostPageTest.click(sheet, page.getString(R.string.meme)));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("IMAGE_REMIX", String.valueOf(started.getSerializableExtra("workspaceMode")));
        WorkspaceActivity ws = AppRun.open(started);
        View root = ws.getWindow().getDecorView();
        // The meme-type list is the ListView with exactly 3 items; the click picks position 1, the
        // second type.
        ListView types = find(root, ListView.class, l -> l.getAdapter().getCount() == 3);
        types.performItemClick(types.getChildAt(1), 1, 1);
        find(root, EditText.class, e -> true).setText("Golden hour");
        Dialog dialog = WorkspaceTest.done(ws);
        ((EditText) dialog.findViewById(R.id.content_publish_confirm_dialog_caption)).setText("Golden hour #meme");
        dialog.findViewById(R.id.content_publish_confirm_dialog_publish_button).performClick();
        // posted looks up the backend sequence by caption; waitFor returns it once the upload has
        // stored it.
        backend.Store.Sequence remix = AppRun.waitFor(() -> posted("Golden hour #meme"));
        assertEquals(post(SUNSET).id, remix.parentSequenceId);
        // The remix records both the parent post and that post's first node.
        assertEquals(post(SUNSET).nodes.get(0).id, remix.uploadFields.get("parent_node_id"));
    }

    @Test
    public void gifOfAVideoPost() throws Exception {
        VideoPage page = VideoPageTest.openVideo(VideoPageTest.tapPost("Welcome to the channel #welcome", "alice@appserver.example", "alice123")).get();
        // Playing 9500 ms reaches the end card, which holds the GIF button.
        VideoPageTest.advance(9500);
        page.findViewById(R.id.endcard_button_gif).performClick();
        // The device's download manager fetches the video from the stand-in and tells the app.
        android.app.DownloadManager downloads = (android.app.DownloadManager) page.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The first download request gives the source URI and the destination file that the app
        // expects.
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        File file = new File(request.getDestination().getPath());
        try (java.io.InputStream in = new java.net.URL(request.getUri().toString()).openStream()) {
            // Files.copy with no options throws if the destination already exists, so the
            // destination must be a new path.
            Files.copy(in, file.toPath());
        }
        // Robolectric decodes no video: the retriever, extractor and player get what the device would read from it.
        WorkspaceTest.decodable(file);
        // The completion broadcast carries the request's id, which is how the app knows its
        // download is the one that finished.
        page.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        VideoPageTest.advance(0);
        WorkspaceActivity ws = AppRun.open(shadowOf(page).getNextStartedActivity());
        Dialog dialog = WorkspaceTest.publishVideo(ws);
        ((EditText) dialog.findViewById(R.id.content_publish_confirm_dialog_caption)).setText("Welcome loop #gif");
        dialog.findViewById(R.id.content_publish_confirm_dialog_publish_button).performClick();
        backend.Store.Sequence remix = AppRun.waitFor(() -> posted("Welcome loop #gif"));
        // A GIF remix of a video is stored with gifStyle set and the "ugc_video_remix" category.
        assertTrue(remix.gifStyle);
        assertEquals("ugc_video_remix", remix.category);
        assertEquals(post("Welcome to the channel #welcome").id, remix.parentSequenceId);
    }
}
