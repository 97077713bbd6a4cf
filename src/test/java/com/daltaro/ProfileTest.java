/*
 * Tests Alice's own profile: header counts, the paged post list with refresh, the followers and
 * following lists, the hashtag tab, and messaging another user from their profile. post() puts
 * sequences straight into the backend store. It copies the preview and nodes of the store's second
 * sequence, so the new posts render like an existing one. alice() signs in and waits for the Edit
 * Profile header, and every test starts from there.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.creator.machinima.R;
import com.daltaro.adapter.HeaderSequenceListAdapter;
import com.daltaro.view.TopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ProfileTest {
    static final String ALICE = "alice@appserver.example";

    /** Adds a post by the user to the stand-in, released at the given tick. */
    static void post(String email, String name, long released) {
        Store store = AppRun.backend().store();
        synchronized (store) {
            // The second stored sequence serves as a template; the new post borrows its preview
            // URL and nodes.
            Store.Sequence sunset = store.getSequences().get(1);
            Store.Sequence s = new Store.Sequence();
            // The id comes from the release tick, so two posts given the same tick would get the
            // same id.
            s.id = "p" + released;
            s.creatorId = store.userByEmail(email).id;
            s.category = "ugc_image";
            s.name = name;
            s.previewUrl = sunset.previewUrl;
            s.releasedAt = released;
            s.nodes.addAll(sunset.nodes);
            store.getSequences().add(s);
        }
    }

    /** Alice's own profile, from the top menu. */
    static Activity alice() throws Exception {
        People.signedIn(ALICE, "alice123");
        Activity profile = People.profile();
        People.sees(profile, "Edit Profile");
        return profile;
    }

    @Test
    public void ownProfileShowsCountsAndPostsPagesOnAndRefreshes() throws Exception {
        // This adds 21 posts to Alice's existing Sunset post, 22 in all, which is more than the
        // first page holds.
        for (int i = 1; i <= 21; i++) {
            post(ALICE, "Old post " + i, i);
        }
        Activity profile = alice();
        String text = People.sees(profile, "Sunset");
        assertTrue(text, text.contains("Lisbon\nPhotos and sunsets\n1\nFollower\nEdit Profile\n1\nFollowing\nSunset"));
        ListView list = People.find(profile, ListView.class);
        // The adapter counts one header row plus a first page of 20 posts.
        assertEquals(1 + 20, list.getAdapter().getCount());
        // Selecting row 20, the last one loaded, makes the list fetch the next page, which brings
        // the count to 1 header + 22 posts = 23.
        list.setSelection(20);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1 + 22);
        // The fresh post's tick is the current time, far above the ticks 1 to 21, and the test
        // expects it at the top after the refresh.
        post(ALICE, "Fresh post", System.currentTimeMillis());
        ((HeaderSequenceListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).onRefresh();
        list.setSelection(0);
        People.sees(profile, "Fresh post");
    }

    @Test
    public void followingListOpensAProfileWhoseHeaderUnfollowsAndFollows() throws Exception {
        Activity profile = alice();
        Store store = AppRun.backend().store();
        synchronized (store) {
            // 1500 followers: the header shows them shortened, after a follow or unfollow too.
            for (int i = 0; i < 1498; i++) store.addFollow("fan" + i, store.userByEmail("creator@appserver.example").id, null);
        }
        People.tap(profile, "Following");
        People.tap(profile, "Creator");
        String text = People.sees(profile, "Studio");
        assertTrue(text, text.contains("Making things every day\n1.5K\nFollowers"));
        // Unfollow and follow are separate views, found by their own ids.
        profile.findViewById(R.id.unfollow).performClick();
        AppRun.waitFor(() -> !People.follows(ALICE, "creator@appserver.example"));
        text = People.sees(profile, "Follow\n");
        // After the unfollow the count is 1499, which still shortens to "1.5K".
        assertTrue(text, text.contains("1.5K\nFollowers"));
        profile.findViewById(R.id.follow).performClick();
        AppRun.waitFor(() -> People.follows(ALICE, "creator@appserver.example"));
        assertTrue(People.sees(profile, "1.5K\nFollowers").contains("Following\n"));
    }

    @Test
    public void followersListAndFollowedHashtags() throws Exception {
        Activity profile = alice();
        People.tap(profile, "Follower");
        People.sees(profile, "Carol");
        // The top bar's back button goes from the followers list back to the profile before the
        // following list is opened.
        People.find(profile, TopBar.class).getBackButton().performClick();
        People.tap(profile, "Following");
        People.sees(profile, "Creator");
        // Tab index 1 of the following screen holds the followed hashtags.
        People.find(profile, TabHost.class).getTabWidget().getChildTabViewAt(1).performClick();
        People.sees(profile, "#photo");
    }

    @Test
    public void messageTheUserFromTheirProfile() throws Exception {
        Activity profile = alice();
        People.tap(profile, "Following");
        People.tap(profile, "Creator");
        People.sees(profile, "Studio");
        // The top bar's image icon on another user's profile opens the conversation with that
        // user.
        People.find(profile, TopBar.class).getImageIconButton().performClick();
        People.sees(profile, "Hi Alice, thanks for watching!");
    }
}
