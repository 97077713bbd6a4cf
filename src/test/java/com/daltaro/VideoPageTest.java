/*
 * Drives the video page end to end under Robolectric and checks playback, controls, full screen,
 * tracking pings, the end card and its share, repost and GIF actions. tapPost reaches the page the
 * way a user does, from home's Recent tab, with every media source reported as 8000 ms long.
 * openVideo then builds the page and hands it a surface. advance is the test's clock: it gives
 * work off the main thread real time to finish, then moves main-looper time forward. Private
 * members are read through reflection, and pings reads the backend's tracking records under the
 * backend's lock.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.activities.VideoPage;
import com.daltaro.model.Model;
import com.daltaro.model.Sequence;
import com.daltaro.video.VideoPlayer;
import com.google.android.exoplayer.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Watching a video post: playback with its controls and pings, full screen, the end card. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {
    /**
     * Depth first, returning the first visible TextView whose text contains the string. A view
     * that is not VISIBLE returns null before its children are searched, so a hidden parent hides
     * its whole subtree.
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * getGlobalVisibleRect is false for a list with no part on screen, so lists in tabs that are
     * not showing are passed over and the first one on screen is returned.
     */
    static ListView shownList(View v) {
        if (v instanceof ListView && v.getGlobalVisibleRect(new android.graphics.Rect())) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView f = shownList(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Opens home (signed in first when an email is given), its Recent tab, and taps the post of
     * that name; returns the intent of the screen the tap opens. Every video lasts eight seconds.
     */
    static Intent tapPost(String name, String email, String password) throws Exception {
        // MediaInfo takes a duration and a preparation delay: each source lasts 8000 ms and is
        // ready 100 ms after it is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 100));
        Intent started = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        if (email != null) {
            Model.getInstance().login(email, password);
            AppRun.waitFor(() -> Model.getInstance().isLoggedIn());
        }
        Activity home = AppRun.open(started);
        View root = home.getWindow().getDecorView();
        // The tab label and the text awaited next are matched by substring through find, so both
        // must be visible.
        find(root, "Recent").performClick();
        AppRun.waitFor(() -> find(root, "Studio"));
        // Removes the welcome screen's intent, so the wait below returns the screen the tap opens.
        shadowOf(home).getNextStartedActivity(); // the first-run welcome
        ListView listView = shownList(root);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Sequence && ((Sequence) item).getName().equals(name)) {
                // Passes a freshly built item view, its position and its adapter id, as the list's
                // own click would.
                listView.performItemClick(adapter.getView(i, null, listView), i, adapter.getItemId(i));
                return AppRun.waitFor(() -> shadowOf(home).getNextStartedActivity());
            }
        }
        // Reached when no Sequence row has exactly this name.
        throw new AssertionError("no post " + name);
    }

    static Intent tapPost(String name) throws Exception {
        return tapPost(name, null, null);
    }

    /** Opens the video page and gives it its surface, which a TextureView under Robolectric never gets itself. */
    static ActivityController<VideoPage> openVideo(Intent intent) {
        // setup runs create, start and resume; visible attaches the window so views can be shown
        // and measured.
        ActivityController<VideoPage> page = Robolectric.buildActivity(VideoPage.class, intent).setup().visible();
        surface(page.get());
        return page;
    }

    static void surface(Activity page) {
        TextureView view = page.findViewById(R.id.video_texture_view);
        // Calls the page's own listener with a 320x180 surface, which starts playback.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }

    static VideoPlayer player(Object page) {
        // Uses the runtime class, so VideoPage itself must declare videoPlayer.
        return (VideoPlayer) field(page.getClass(), page, "videoPlayer");
    }

    /**
     * getDeclaredField sees only fields declared by the given class, not inherited ones, so
     * callers pass the declaring class (ExoPlayer, MediaPlayer) rather than the object's class. A
     * missing field fails the test.
     */
    static Object field(Class<?> type, Object o, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the backend answer, then plays on for ms. */
    static void advance(long ms) throws InterruptedException {
        // Ten rounds of idling and 20 ms sleeps, about 200 ms of real time, let answers from other
        // threads be posted and then run on the main looper.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Moves main-looper time by exactly ms, firing playback timers; advance(0) only runs what
        // is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<String> pings() {
        // Copies the event names while holding the backend's lock, so the returned list does not
        // change as more pings arrive.
        synchronized (AppRun.backend()) {
            List<String> events = new ArrayList<>();
            AppRun.backend().store().getTrackingPings().forEach(p -> events.add(p.event));
            return events;
        }
    }

    @Test
    public void watchVideoWithControlsFullScreenAndPings() throws Exception {
        ActivityController<VideoPage> controller = openVideo(tapPost("Welcome to the channel #welcome"));
        VideoPage page = controller.get();
        VideoPlayer player = player(page);
        advance(500);
        assertEquals(4, player.getPlaybackState());
        assertTrue(player.getCurrentPosition() > 0);
        // A landscape video (320x180) gets a box of its shape, as wide as the screen (320).
        MediaPlayer media = (MediaPlayer) field(ExoPlayer.class, field(VideoPlayer.class, player, "player"), "mediaPlayer");
        ((MediaPlayer.OnVideoSizeChangedListener) field(MediaPlayer.class, media, "mOnVideoSizeChangedListener")).onVideoSizeChanged(media, 320, 180);
        ViewGroup.LayoutParams box = player.getVideoView().getLayoutParams();
        // Worked: the box is the screen's width, 320, and its height keeps the ratio, 320 × 180 /
        // 320 = 180.
        assertEquals("320x180", box.width + "x" + box.height);
        // A tap on the video shows the controls; their button pauses and plays.
        page.findViewById(R.id.video_texture_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        View playPause = page.findViewById(R.id.play_or_pause);
        assertTrue(playPause.isShown());
        playPause.performClick();
        // The position taken right after pausing must be unchanged after a second of looper time.
        long paused = player.getCurrentPosition();
        advance(1000);
        assertEquals(paused, player.getCurrentPosition());
        playPause.performClick();
        // The bar seeks to 25%.
        SeekBar bar = page.findViewById(R.id.progress_bar);
        // The comment puts 250 at 25%, so the bar runs to 1000. Worked: 25% of 8000 ms is 2000 ms,
        // and the 1100 ms that follow give 3100 ms, checked within 150 ms.
        bar.setProgress(250);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        advance(1100);
        assertTrue("" + player.getCurrentPosition(), Math.abs(player.getCurrentPosition() - 3100) < 150);
        // The comment field shows the playback time.
        assertEquals("Leave a comment at 0:03", ((TextView) page.findViewById(R.id.comment)).getHint().toString());
        // Landscape is full screen: no comment bar.
        Configuration landscape = new Configuration(page.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertFalse(page.findViewById(R.id.content_comment_bar).isShown());
        // Leaving while it plays sends the stop ping.
        controller.pause();
        AppRun.waitFor(() -> pings().contains("view-stop"));
        assertTrue(pings().toString(), pings().containsAll(List.of("view-start", "view-25-complete")));
        controller.resume();
        playPause.performClick();
        // From about 3.1 s, five more seconds pass the 8 s end, so the player reports a different
        // state from the playing one and the later quarter pings follow.
        advance(5000);
        assertEquals(5, player.getPlaybackState());
        AppRun.waitFor(() -> pings().containsAll(List.of("view-50-complete", "view-75-complete", "view-100-complete")));
    }

    @Test
    public void endCardCountsDownReplaysAndPlaysTheNextPost() throws Exception {
        ActivityController<VideoPage> controller = openVideo(tapPost("Welcome to the channel #welcome"));
        VideoPage page = controller.get();
        // 8200 ms is just past the 8000 ms length, so the card is up with its countdown at 5.
        advance(8200);
        View endCard = page.findViewById(R.id.endcard_view);
        assertTrue(endCard.isShown());
        String text = AppRun.visibleText(endCard);
        assertTrue(text, text.startsWith("Our first video\n5\nVideos\nUp Next"));
        // Two seconds on, the banner names the next post and its maker, and the countdown goes on.
        advance(2100);
        text = AppRun.visibleText(endCard);
        assertTrue(text, text.matches("Our first video\n[34]\nOn repeat\nBob\nGIF\nShare\nRepost\n"));
        // Replay hides the card and plays the video again.
        page.findViewById(R.id.nextcard_replaybutton_current_video_imageview).performClick();
        assertFalse(endCard.isShown());
        advance(1000);
        assertEquals(4, player(page).getPlaybackState());
        // At the end again, the countdown runs out and the next post plays in its place.
        advance(7500);
        assertTrue(endCard.isShown());
        advance(5100);
        // The controller now holds a different VideoPage and the old one is destroyed, so the next
        // post is shown by a new page, which needs its own surface.
        VideoPage next = controller.get();
        assertTrue(page.isDestroyed() && next != page);
        surface(next);
        advance(500);
        assertEquals(4, player(next).getPlaybackState());
        assertEquals("Dance loop #gif #fun", next.getSequence().getName());
    }

    @Test
    public void commentAtPlaybackTimeThenShareRepostAndRemixAsGifFromTheEndCard() throws Exception {
        // Signed in, so the comment, share, repost and GIF actions work as that user's.
        VideoPage page = openVideo(tapPost("Welcome to the channel #welcome", "alice@appserver.example", "alice123")).get();
        advance(3100);
        // Whole seconds, truncated; the comment stored on the backend must carry this same value
        // as its realtime.
        long at = player(page).getCurrentPosition() / 1000;
        assertTrue(at > 0);
        ((TextView) page.findViewById(R.id.comment)).setText("Best part");
        page.findViewById(R.id.send_button).performClick();
        backend.Store.Comment sent = AppRun.waitFor(() -> {
            synchronized (AppRun.backend()) {
                return AppRun.backend().store().getComments().stream().filter(c -> "Best part".equals(c.text)).findFirst().orElse(null);
            }
        });
        assertEquals(Long.valueOf(at), sent.realtime);
        assertTrue(sent.assetId != null);
        // From about 3.1 s, 6.2 s more passes the end, so the end card shows.
        advance(6200);
        assertTrue(page.findViewById(R.id.endcard_view).isShown());

        page.findViewById(R.id.endcard_button_share).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, and the shared text holds a
        // share link.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/share/"));
        AppRun.waitFor(() -> pings().contains("share"));

        page.findViewById(R.id.endcard_button_repost_icon).performClick();
        assertEquals("Reposted", ((TextView) page.findViewById(R.id.endcard_button_repost_tv)).getText().toString());
        AppRun.waitFor(() -> {
            synchronized (AppRun.backend()) {
                return !AppRun.backend().store().getReposts().isEmpty();
            }
        });

        // GIF: the video is downloaded (the system's download manager, played here), then the workspace opens.
        page.findViewById(R.id.endcard_button_gif).performClick();
        android.app.DownloadManager downloads = (android.app.DownloadManager) page.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The tap queues exactly one request, at index 0.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        // Fetches the request's URI over HTTP and copies it to the destination, doing the download
        // manager's job before announcing completion.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(request.getUri().toString()).openConnection();
        try (java.io.InputStream in = http.getInputStream()) {
            Files.copy(in, new File(request.getDestination().getPath()).toPath());
        }
        page.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        // No looper time needs to pass; the broadcast's receiver only has to run.
        advance(0);
        Intent workspace = shadowOf(page).getNextStartedActivity();
        assertEquals(com.daltaro.activities.WorkspaceActivity.class.getName(), workspace.getComponent().getClassName());
        assertEquals("VIDEO_REMIX_GIF", String.valueOf(workspace.getExtras().get("workspaceMode")));
        // The file extra is read as a string path; it must name a non-empty file.
        assertTrue(new File(String.valueOf(workspace.getExtras().get("file"))).length() > 0);
    }
}
