/*
 * Opens a video post's page with a local ad server answering its ad requests and checks how the ad
 * break hands over to the content. The server's address goes in through a system property, and the
 * publisher id and timeout are set on the backend store before the page opens. The ad is the first
 * VideoView under the page's media container; its prepare and completion callbacks are fired by
 * hand. The content player's position and state show whether the content waited or played, and
 * advance moves the app's clock so the timeout path runs without real waits.
 */
package com.daltaro;

import static com.daltaro.VideoPageTest.advance;
import static com.daltaro.VideoPageTest.openVideo;
import static com.daltaro.VideoPageTest.player;
import static com.daltaro.VideoPageTest.tapPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.creator.machinima.R;
import com.daltaro.activities.VideoPage;
import com.misavo.adserver.LocalAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** The pre-roll ad of a video post's first ad break, from the ad network stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PreRollTest {
    /**
     * Depth-first search for the first VideoView, shown or not; null while none exists, so waitFor
     * keeps polling.
     */
    static VideoView adVideo(View v) {
        if (v instanceof VideoView) return (VideoView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView f = adVideo(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void theAdPlaysThenTheContent() throws Exception {
        // The ad server serves files from this temp directory; an ad.mp4 in it is what gives the
        // request a fill, while the empty directory below gives none.
        File ads = Files.createTempDirectory("ads").toFile();
        Files.write(new File(ads, "ad.mp4").toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        LocalAdServer adServer = new LocalAdServer(ads);
        // Port 0 binds a free port; getAdUrl gives the address the app then reads from the system
        // property.
        adServer.start(0);
        System.setProperty("misavo.ad.server", adServer.getAdUrl());
        AppRun.backend().store().adPublisherId = "pub-1";

        VideoPage page = openVideo(tapPost("Welcome to the channel #welcome")).get();
        View media = page.findViewById(R.id.media_container);
        VideoView ad = AppRun.waitFor(() -> adVideo(media));
        AppRun.waitFor(() -> ad.isShown() && shadowOf(ad).getVideoURIString() != null);
        // Exactly one ad request was made, carrying the publisher id set on the store.
        assertEquals(1, adServer.getRequestCount("pub-1"));
        advance(1000);
        // The content waits under the ad.
        assertEquals(0, player(page).getCurrentPosition());
        // The shadow VideoView does not play by itself, so the ad is prepared and completed
        // through its own listeners; a further second of app time then lets the content start.
        shadowOf(ad).getOnPreparedListener().onPrepared(null);
        shadowOf(ad).getOnCompletionListener().onCompletion(null);
        advance(1000);
        assertFalse(ad.isShown());
        assertEquals(4, player(page).getPlaybackState());
        // After the ad the content has played past 500 ms of the second advanced.
        assertTrue(player(page).getCurrentPosition() > 500);
    }

    @Test
    public void anAdThatFailsOrTimesOutHandsOverToTheContent() throws Exception {
        AppRun.backend().store().adPublisherId = "pub-2";
        AppRun.backend().store().adTimeoutMs = 2000;
        // No fill: the ad network has no video.
        LocalAdServer adServer = new LocalAdServer(Files.createTempDirectory("none").toFile());
        adServer.start(0);
        System.setProperty("misavo.ad.server", adServer.getAdUrl());
        VideoPage page = openVideo(tapPost("Welcome to the channel #welcome")).get();
        advance(1000);
        // With no fill the content starts at once and has moved within the first second.
        assertTrue(player(page).getCurrentPosition() > 0);
        // An ad network that never answers: the content starts after the ad break's timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("misavo.ad.server", "http://127.0.0.1:" + silent.getLocalPort() + "/vast");
            VideoPage second = openVideo(tapPost("Welcome to the channel #welcome")).get();
            advance(1500);
            // 1500 ms is still inside the 2000 ms timeout, so the content has not moved; after
            // another second, 2500 ms in all, the break has timed out and the content has played.
            assertEquals(0, player(second).getCurrentPosition());
            advance(1000);
            assertEquals(4, player(second).getPlaybackState());
            assertTrue(player(second).getCurrentPosition() > 0);
        }
    }
}
