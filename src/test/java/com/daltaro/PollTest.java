/*
 * Drives the poll post's page through the app against the backend store, reusing the post-page
 * helpers. Each test signs in or stays signed out from home, opens the poll from the Recent tab
 * and waits until the delayed reveal shows the answers. Votes are then checked in the store, read
 * under its own lock. After each test the shared reset stops the backend and signs out, so every
 * test starts from the seeded vote for Cats only.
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

import com.daltaro.activities.ModernLoginAndRegistrationPage;
import com.daltaro.activities.PollPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The poll's page, opened from home: Alice voted Cats when the stand-in was seeded. It draws natively,
 * as a device does: the answers' bitmaps must decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PollTest {
    static final String POLL = "Cats or dogs? #poll";

    @After
    public void reset() throws Exception {
        new PostPageTest().reset();
    }

    /**
     * Returns the label of the answer the named user chose on the poll, or null if that user has
     * no vote yet. The vote's answer id is matched against the first node's answers, so a vote
     * whose answer is not there makes get() throw.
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
        // Running the main looper a second forward lets the delayed reveal run before the text is
        // read, so every call also moves the app's clock on by a second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return text(page);
    }

    @Test
    public void voteAndSeeTheResults() throws Exception {
        PollPage page = openPost(home("carol@appserver.example", "carol123"), POLL);
        AppRun.waitFor(() -> shown(page).contains("Cats\nDogs"));
        // Before a vote the page lists only the answer labels, so no percentage may show yet.
        assertFalse(shown(page), shown(page).contains("%"));
        // The tap and the store check are retried together until the store holds the user's vote,
        // so a tap that lands before the answers respond is simply repeated.
        AppRun.waitFor(() -> click(page.getWindow().getDecorView(), "Dogs") && vote("Carol") != null);
        assertEquals("Dogs", vote("Carol"));
        // The seeded vote for Cats plus this one for Dogs gives each answer one vote of two: 50%
        // and 50%.
        AppRun.waitFor(() -> shown(page).contains("50%\n50%"));
    }

    @Test
    public void seeOnesOwnEarlierVote() throws Exception {
        PollPage page = openPost(home("alice@appserver.example", "alice123"), POLL);
        // The seeded vote alone gives Cats 1 of 1 votes, so the results show 100% and 0% as soon
        // as the page reveals them.
        AppRun.waitFor(() -> shown(page).contains("100%\n0%"));
        click(page.getWindow().getDecorView(), "Dogs");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A tap on another answer does not replace the earlier vote: after the looper drains, the
        // store still holds Cats.
        assertEquals("Cats", vote("Alice"));
    }

    @Test
    public void votingNeedsASignIn() throws Exception {
        PollPage page = openPost(home(null, null), POLL);
        AppRun.waitFor(() -> shown(page).contains("Cats\nDogs"));
        click(page.getWindow().getDecorView(), "Cats");
        // Signed out, tapping an answer starts the login page instead of voting, and the store
        // keeps only the seeded vote.
        Intent login = shadowOf(page.getApplication()).getNextStartedActivity();
        assertEquals(ModernLoginAndRegistrationPage.class.getName(), login.getComponent().getClassName());
        synchronized (store()) {
            assertEquals(1, store().getPollVotes().size());
        }
    }
}
