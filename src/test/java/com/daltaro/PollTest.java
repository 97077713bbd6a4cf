/*
 * Robolectric tests of the poll page, opened from the home screen either signed in or not, that
 * wait for the poll's delayed reveal, tap an answer by its label and check both the on-screen text
 * and the votes in the shared store. The helpers vote and shown read that store under its lock and
 * advance the main looper, and reset after each test undoes store edits such as the video answer's
 * mediaUrl.
 */
package com.daltaro;

import static com.daltaro.PostPageTest.click;
import static com.daltaro.PostPageTest.home;
import static com.daltaro.PostPageTest.openPost;
import static com.daltaro.PostPageTest.post;
import static com.daltaro.PostPageTest.store;
import static com.daltaro.PostPageTest.text;
import static com.daltaro.PostPageTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import com.creator.machinima.R;
import com.daltaro.activities.ModernLoginAndRegistrationPage;
import com.daltaro.activities.PollPage;
import com.daltaro.fragments.MediaFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The poll's page, opened from home: Alice voted Cats when the stand-in was seeded. It draws natively,
 * as a device does: the answers' bitmaps must decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PollTest {
    /**
     * Used as the text by which post finds the poll post in the store.
     */
    static final String POLL = "Cats or dogs? #poll";

    @After
    public void reset() throws Exception {
        // Reuses PostPageTest's cleanup so state left by one test does not reach the next.
        new PostPageTest().reset();
    }

    /**
     * Returns the label of the answer the named user chose in this poll, or null if no vote
     * matches both the poll's id and the user's id; a vote whose answerId is not among the first
     * node's answers makes get throw.
     */
    static String vote(String name) {
        String poll = post(POLL).id, id = user(name).id;
        synchronized (store()) {
            return store().getPollVotes().stream().filter(v -> v.sequenceId.equals(poll) && v.userId.equals(id))
                .map(v -> post(POLL).nodes.get(0).answers.stream().filter(a -> a.id.equals(v.answerId)).findFirst().get().label)
                .findFirst().orElse(null);
        }
    }

    /** The page's text after a second of the app's time: the poll is revealed by a delayed animation. */
    static String shown(PollPage page) {
        // Runs every main-looper task due within the next second, including the delayed reveal.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return text(page);
    }

    @Test
    public void voteAndSeeTheResults() throws Exception {
        // Carol has not voted yet, so the answers are listed without results.
        PollPage page = openPost(home("carol@appserver.example", "carol123"), POLL);
        AppRun.waitFor(() -> shown(page).contains("Cats\nDogs"));
        assertFalse(shown(page), shown(page).contains("%"));
        // The click is retried along with the wait until Carol's vote reaches the store.
        AppRun.waitFor(() -> click(page.getWindow().getDecorView(), "Dogs") && vote("Carol") != null);
        assertEquals("Dogs", vote("Carol"));
        // Alice's Cats and Carol's Dogs make two votes, one each, so each shows 1 of 2, or 50%.
        AppRun.waitFor(() -> shown(page).contains("50%\n50%"));
    }

    @Test
    public void seeOnesOwnEarlierVote() throws Exception {
        PollPage page = openPost(home("alice@appserver.example", "alice123"), POLL);
        // Alice's vote is the only one, so Cats shows 1 of 1, or 100%, and Dogs shows 0%.
        AppRun.waitFor(() -> shown(page).contains("100%\n0%"));
        click(page.getWindow().getDecorView(), "Dogs");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A second tap leaves the stored earlier vote unchanged.
        assertEquals("Cats", vote("Alice"));
    }

    @Test
    public void votingNeedsASignIn() throws Exception {
        // Null credentials open home without a sign-in.
        PollPage page = openPost(home(null, null), POLL);
        AppRun.waitFor(() -> shown(page).contains("Cats\nDogs"));
        click(page.getWindow().getDecorView(), "Cats");
        // The tap starts the login activity instead of recording a vote.
        Intent login = shadowOf(page.getApplication()).getNextStartedActivity();
        assertEquals(ModernLoginAndRegistrationPage.class.getName(), login.getComponent().getClassName());
        synchronized (store()) {
            // Only Alice's earlier vote is present.
            assertEquals(1, store().getPollVotes().size());
        }
    }

    /** A video answer opens full screen where the device has an H.264 decoder. */
    @Test
    public void tapAVideoAnswerThatTheDeviceCanPlay() throws Exception {
        // Registers an AVC decoder with High profile at level 5.1 for 1920x1080, so the device
        // reports H.264 playback.
        CodecProfileLevel high = new CodecProfileLevel();
        high.profile = CodecProfileLevel.AVCProfileHigh;
        high.level = CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible})
                .setProfileLevels(new CodecProfileLevel[] {high}).build()).build());
        // Every media source reports a duration of 8000 ms and a preparation delay of 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 100));
        synchronized (store()) {
            // Gives the second answer the first asset's data from another post, under the store's
            // lock.
            post(POLL).nodes.get(0).answers.get(1).mediaUrl = post("Dance loop #gif #fun").nodes.get(0).assets.get(0).data;
        }
        PollPage page = openPost(home(null, null), POLL);
        AppRun.waitFor(() -> shown(page).contains("Cats\nDogs"));
        // The answer view is clicked by its id, poll_rt, not found by its label.
        page.findViewById(R.id.poll_rt).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof MediaFragment);
    }
}
