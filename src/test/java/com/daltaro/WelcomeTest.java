/*
 * Drives a first launch end to end under Robolectric. The launch opens home, home starts the
 * welcome page, and the test hands that page its video surface. It then advances the main looper's
 * clock and checks the tracking pings the backend's store recorded for the start, ready, tap and
 * end events. Each test must call welcome() first, because it sets the media player's info and
 * leaves the video playing.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import com.creator.machinima.R;
import com.daltaro.activities.WelcomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @org.junit.After
    public void reset() throws Exception {
        // Reuses PostPageTest's after-test reset, so both classes tear down through one routine.
        new PostPageTest().reset();
    }

    /**
     * True once any recorded tracking ping has this event name; several pings with the name count
     * the same as one.
     */
    private static boolean pinged(String event) {
        Store store = AppRun.backend().store();
        // Reads the ping list under the store's own monitor, the lock every store read in these
        // tests takes.
        synchronized (store) {
            return store.getTrackingPings().stream().anyMatch(p -> p.getEvent().equals(event));
        }
    }

    /** Starts the app for the first time and opens the welcome page it leads to, playing its video. */
    private static Activity welcome() throws Exception {
        // Every player gets an 8000 ms clip that prepares after 100 ms; the 8 s length is why
        // idling 9 s later runs the video past its end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 100));
        Activity home = AppRun.open(AppRun.launch(new Intent(Intent.ACTION_MAIN)));
        // On a first run home starts the welcome page by itself, so the test takes that started
        // intent instead of building one.
        Intent welcomeIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(WelcomePage.class.getName(), welcomeIntent.getComponent().getClassName());

        Activity welcome = AppRun.open(welcomeIntent);
        // A TextureView under Robolectric never gets its surface itself.
        TextureView video = welcome.findViewById(R.id.video_texture_view);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
        AppRun.waitFor(() -> pinged("welcome_start"));
        // The player prepares in 100 ms of the looper's time.
        assertTrue(AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pinged("welcome_video_start");
        }));
        assertTrue(pinged("welcome_video_ready"));
        return welcome;
    }

    @Test
    public void firstRunPlaysTheWelcomeVideoUntilGetStarted() throws Exception {
        Activity welcome = welcome();
        // The button shows five seconds after the video starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppRun.findText(welcome.getWindow().getDecorView(), "Get Started").performClick();
        assertTrue(welcome.isFinishing());
        assertTrue(AppRun.waitFor(() -> pinged("get_started_tap")));
    }

    @Test
    public void theWelcomeVideoPlayedToItsEndPingsAndCloses() throws Exception {
        Activity welcome = welcome();
        // Nine seconds of looper time carries the 8000 ms video past its end, which finishes the
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(welcome.isFinishing());
        assertTrue(AppRun.waitFor(() -> pinged("welcome_video_end")));
    }
}
