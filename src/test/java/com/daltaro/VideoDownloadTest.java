/*
 * Checks that the GIF button on a video page reached through a deep link opens the workspace only
 * after its own download ends. The test signs in, opens the post by its link, empties the queue of
 * earlier started screens, taps the button and then finds the request queued in Robolectric's
 * download manager. It writes a few bytes to the request's destination. It then sends one
 * completion broadcast with another id, which must start nothing, and one with the request's id,
 * which must start the workspace with that file and the GIF remix mode.
 */
package com.daltaro;

import static com.daltaro.DeepLinkTest.post;
import static com.daltaro.DeepLinkTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.creator.machinima.R;
import com.daltaro.activities.MediaCreationMode;
import com.daltaro.activities.WorkspaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {
    @Test
    public void aFinishedRemixDownloadOpensTheWorkspaceFromThePageThatAskedOnlyForItsOwnDownload() throws Exception {
        SignedInDeepLinkTest.signedIn();
        Activity video = AppRun.open(started(DeepLinkTest.link("machinima://content/" + post("Welcome to the channel #welcome").id)));
        // Each call removes one started intent, so the later checks see only what the tap and the
        // broadcasts start.
        while (shadowOf(video).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        video.findViewById(R.id.endcard_button_gif).performClick();

        DownloadManager downloads = (DownloadManager) video.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        // The id is probed for, not assumed: ids 0 to 4 are tried, and the first one that has a
        // queued request is returned, or null while none has one.
        long id = AppRun.waitFor(() -> {
            for (long i = 0; i < 5; i++) {
                if (shadow.getRequest(i) != null) {
                    return i;
                }
            }
            return null;
        });
        // The app names where the download goes; the test creates the file at that path itself.
        File file = new File(shadowOf(shadow.getRequest(id)).getDestination().getPath());

        // The download manager finishes its work and tells the app; another download's end is not this one.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // Each broadcast below wraps a copy of this intent, so the extra put on the first one is
        // not carried into the second.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // id + 7 never equals id (for id 0 the extra is 7), so this is the end of some other
        // download, and the page must ignore it.
        video.sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 7));
        // Runs the receiver on the main looper before checking that nothing was started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(video).getNextStartedActivity());

        video.sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent workspace = AppRun.waitFor(() -> shadowOf(video).getNextStartedActivity());
        assertEquals(WorkspaceActivity.class.getName(), workspace.getComponent().getClassName());
        // File.equals compares paths, so the workspace must get the very destination the request
        // named.
        assertEquals(file, workspace.getSerializableExtra("file"));
        assertEquals(MediaCreationMode.VIDEO_REMIX_GIF, workspace.getSerializableExtra("workspaceMode"));
    }
}
