/*
 * Checks the floating profile header, which the backend store turns on through its
 * floatingProfileHeader flag, when it follows and unfollows a user. Each test signs in as Carol,
 * reaches Alice's profile through Carol's following list, and taps the header's last child as the
 * follow button. After a tap, the test waits until the backend store shows the new follow state,
 * then reads the follower count shown on screen. Every change to the shared store is made inside
 * synchronized(store).
 */
package com.daltaro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.daltaro.view.ProfileHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Store;

/** The template's other profile header: the floating one, whose follow button waits for the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ProfileFloatingTest {
    static final String CAROL = "carol@appserver.example", ALICE = "alice@appserver.example";

    /** Carol (who follows Alice) opens her profile, then Alice's from her following list. */
    static Activity alicesProfile() throws Exception {
        Store store = AppRun.backend().store();
        synchronized (store) {
            store.floatingProfileHeader = true;
            // The follow is added only when it is missing, so every test starts with Alice at
            // exactly one follower, which the count checks below depend on.
            if (!People.follows(CAROL, ALICE)) {
                store.addFollow(store.userByEmail(CAROL).id, store.userByEmail(ALICE).id, "seed");
            }
        }
        People.signedIn(CAROL, "carol123");
        Activity profile = People.profile();
        People.tap(profile, "Following");
        People.tap(profile, "Alice");
        People.sees(profile, "Sunset");
        return profile;
    }

    static View followButton(Activity profile) {
        ViewGroup header = People.find(profile, ProfileHeaderView.class);
        // The follow button is taken to be the header's last child; if the header's child order
        // changes, this taps a different view.
        return header.getChildAt(header.getChildCount() - 1);
    }

    @Test
    public void floatingHeaderUnfollowsAndFollows() throws Exception {
        Activity profile = alicesProfile();
        // With one follower the label is the singular "FOLLOWER"; with zero it becomes
        // "FOLLOWERS".
        assertTrue(People.sees(profile, "Photos and sunsets").contains("1\nFOLLOWER"));
        followButton(profile).performClick();
        // The click only starts the request, so the test waits for the backend to drop the follow
        // before it reads the count.
        AppRun.waitFor(() -> !People.follows(CAROL, ALICE));
        People.sees(profile, "0\nFOLLOWERS");
        followButton(profile).performClick();
        AppRun.waitFor(() -> People.follows(CAROL, ALICE));
        People.sees(profile, "1\nFOLLOWER");
    }

    @Test
    public void aFollowTheBackendAlreadyHoldsCountsAsDone() throws Exception {
        // The header shows Carol as following at first, so this tap unfollows and the screen drops
        // to zero followers.
        Activity profile = alicesProfile();
        followButton(profile).performClick();
        People.sees(profile, "0\nFOLLOWERS");
        Store store = AppRun.backend().store();
        // This adds the follow straight into the store behind the page's back, so the backend
        // already holds it when the button is tapped again.
        synchronized (store) {
            store.addFollow(store.userByEmail(CAROL).id, store.userByEmail(ALICE).id, "another device");
        }
        followButton(profile).performClick();
        // The count reads 1 and not 2, so a follow the backend already holds is treated as done
        // rather than added a second time.
        People.sees(profile, "1\nFOLLOWER");
        // The button now stands for "following": the next tap unfollows.
        followButton(profile).performClick();
        AppRun.waitFor(() -> !People.follows(CAROL, ALICE));
    }
}
