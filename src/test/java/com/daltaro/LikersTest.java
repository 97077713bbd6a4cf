/*
 * Opens the likers of the Sunset post as Carol. It checks following a liker from the liker's row,
 * that follow buttons stay visible when rows are reused while scrolling, and that tapping a liker
 * opens that liker's profile.
 */
package com.daltaro;

import static com.daltaro.ActionSheetTest.follows;
import static com.daltaro.PostPageTest.SUNSET;
import static com.daltaro.PostPageTest.home;
import static com.daltaro.PostPageTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.creator.machinima.R;
import com.daltaro.activities.LikersActivity;
import com.daltaro.fragments.ProfileFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Who liked a post: LikersActivity with its LikersFragment, opened as a stream cell's likes count opens it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class LikersTest {
    /**
     * Uses PostPageTest's reset so that likers added to the post here do not leak into other
     * tests.
     */
    @After
    public void reset() throws Exception {
        new PostPageTest().reset();
    }

    /** Signs in as Carol and opens the likers of the Sunset post; returns the list once it shows Bob, its liker. */
    static RecyclerView likers(Activity[] page) throws Exception {
        // The one-element array hands the started screen back to the caller, which needs it for
        // strings and its fragment manager.
        Activity home = home("carol@appserver.example", "carol123");
        LikersActivity.start(post(SUNSET).id, home);
        page[0] = AppRun.open(shadowOf(home).getNextStartedActivity());
        RecyclerView list = page[0].findViewById(R.id.likers_list);
        // Bob is the post's only liker, so the list must hold exactly one row: his name, then
        // "Austin" on the next line.
        AppRun.waitFor(() -> list.getChildCount() == 1 && AppRun.visibleText(list).contains("Bob\nAustin"));
        return list;
    }

    @Test
    public void followAndUnfollowALiker() throws Exception {
        Activity[] page = new Activity[1];
        View button = likers(page).getChildAt(0).findViewById(R.id.friends);
        button.performClick();
        AppRun.waitFor(() -> follows("Carol", "Bob"));
        // The toast text is the "following" string, a space, and the liker's name.
        AppRun.waitFor(() -> (page[0].getString(R.string.following) + " Bob").equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        button.performClick();
        AppRun.waitFor(() -> !follows("Carol", "Bob"));
    }

    @Test
    public void rowsReusedAfterOnesOwnKeepTheirFollowButton() throws Exception {
        Activity home = home("carol@appserver.example", "carol123");
        synchronized (PostPageTest.store()) {
            post(SUNSET).likers.add(PostPageTest.user("Carol").id);
            // Carol's own id is added first, then 18 new fans, so the list holds Bob, Carol and
            // Fan 0 to Fan 17, 20 rows in all.
            for (int i = 0; i < 18; i++) post(SUNSET).likers.add(PostPageTest.store().addUser("fan" + i + "@x", "x", "Fan " + i).id);
        }
        LikersActivity.start(post(SUNSET).id, home);
        RecyclerView list = AppRun.open(shadowOf(home).getNextStartedActivity()).findViewById(R.id.likers_list);
        AppRun.waitFor(() -> list.getChildCount() > 2);
        // Forty scrolls of 50 px, 2000 px in all, move Carol's row off screen and bring Fan 17 in.
        // Every row then shown must still have its follow button visible.
        for (int i = 0; i < 40; i++) list.scrollBy(0, 50);
        assertTrue(AppRun.visibleText(list).contains("Fan 17") && !AppRun.visibleText(list).contains("Carol"));
        for (int i = 0; i < list.getChildCount(); i++) assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.friends).getVisibility());
    }

    @Test
    public void openALikersProfile() throws Exception {
        Activity[] page = new Activity[1];
        likers(page).getChildAt(0).performClick();
        // Idling the main looper runs the pending work from the click before the fragment
        // container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment shown = page[0].getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof ProfileFragment);
        AppRun.waitFor(() -> AppRun.visibleText(shown.getView()).contains("Bob"));
        // The profile opened from a liker's row hides the app bar.
        assertEquals(View.GONE, page[0].findViewById(R.id.app_bar).getVisibility());
    }
}
