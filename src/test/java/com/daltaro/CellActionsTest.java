/*
 * Drives the inset stream cell from a signed-in user's home feed and checks each action on screen
 * and in the backend store. Like and unlike change the store's likers and the count label. The
 * count label opens the likers screen, and the comment icon opens the post page with comments
 * showing. Repost records a repost of the post's first node, and the remix icon opens the
 * workspace. The tall screen qualifier lets the list lay out enough rows that the target post is a
 * real child view.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.model.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Store;
import backend.Template;

/** The inset ("stream item") cell's actions: like/unlike, likers, comments, repost and remix. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class CellActionsTest {
    /**
     * Reads a sequence by name under the store lock; get() throws if no sequence has that name,
     * which fails the test.
     */
    static Store.Sequence stored(String name) {
        Store store = AppRun.backend().store();
        synchronized (store) {
            return store.getSequences().stream().filter(s -> s.name.equals(name)).findFirst().get();
        }
    }

    /** Taps the action icon of the cell (its slot holds the listener). */
    static void tap(View cell, int icon) {
        ((View) cell.findViewById(icon).getParent()).performClick();
        Feeds.waitFor(() -> true);
    }

    @Test
    public void insetCellsLikeUnlikeRepostAndOpenLikersCommentsAndRemix() throws Exception {
        // The cell style is set before home opens so the feed is built with the inset cell.
        Template.streamCell = "inset.streamCell";
        People.signedIn("carol@appserver.example", "carol123");
        Activity home = People.home();
        ListView list = Feeds.stream(home.findViewById(R.id.view_pager), 6);
        assertEquals("StreamItemView", list.getChildAt(1).getClass().getSimpleName());
        // Child 0 is not a post cell, so post rows start at index 1 and the index from Feeds.posts
        // is shifted by one.
        View sunset = list.getChildAt(1 + Feeds.posts(list).indexOf("Sunset #photo #sunset"));
        // Users are read by store order; the fourth is the one signed in here, and its id is what
        // must appear among the likers.
        String carol = AppRun.backend().store().getUsers().get(3).id;

        // The first tap likes and the second unlikes. The label goes from "2 likes" to "1 like",
        // so the post already had one other liker, and the singular wording is checked as well.
        tap(sunset, R.id.icon_like);
        assertTrue(AppRun.waitFor(() -> stored("Sunset #photo #sunset").likers.contains(carol)));
        assertEquals("2 likes", ((TextView) sunset.findViewById(R.id.like_text)).getText().toString());
        tap(sunset, R.id.icon_like);
        assertTrue(AppRun.waitFor(() -> !stored("Sunset #photo #sunset").likers.contains(carol)));
        assertEquals("1 like", ((TextView) sunset.findViewById(R.id.like_text)).getText().toString());

        sunset.findViewById(R.id.like_text).performClick();
        // The count label itself, not the like icon, opens the likers screen.
        assertEquals("com.daltaro.activities.LikersActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tap(sunset, R.id.icon_comment);
        Intent comments = shadowOf(home).getNextStartedActivity();
        assertEquals("com.daltaro.activities.ContentPage", comments.getComponent().getClassName());
        // The post page receives open_comments set to true and the post as a Serializable extra
        // named "sequence".
        assertTrue(comments.getBooleanExtra("open_comments", false));
        assertEquals("Sunset #photo #sunset", ((Sequence) comments.getSerializableExtra("sequence")).getName());

        tap(sunset, R.id.icon_repost);
        // The repost is written on the server side, so the store is polled under its lock until a
        // repost by this user exists.
        Store.Repost repost = AppRun.waitFor(() -> {
            synchronized (AppRun.backend().store()) {
                return AppRun.backend().store().getReposts().stream().filter(r -> r.userId.equals(carol)).findFirst().orElse(null);
            }
        });
        // A repost points at the post's first node, not at the sequence as a whole.
        assertEquals(stored("Sunset #photo #sunset").nodes.get(0).id, repost.parentNodeId);

        tap(sunset, R.id.icon_meme);
        // Remix starts its activity asynchronously, so the next started activity is polled for
        // rather than read once.
        Intent remix = AppRun.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals("com.daltaro.activities.WorkspaceActivity", remix.getComponent().getClassName());
    }
}
