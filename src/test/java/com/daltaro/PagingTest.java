/*
 * Checks paging and refresh of the home stream on a 3000dp-tall screen. Twenty older copies of the
 * second stored post make the first page 21 rows, and selecting the last row must add six more,
 * ending with the oldest copy. The test then removes that second post, changes which posts are
 * featured, and calls the refresh listener directly. It expects a fresh first page without the
 * removed post, the marquee showing a newly featured post, and a second page five rows long.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.creator.machinima.R;
import com.daltaro.model.Sequence;
import com.daltaro.view.BaseMarqueeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;

/** A stream longer than a page: the next page as the list nears its end, and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class PagingTest {
    @Test
    public void scrollingToTheEndLoadsTheNextPageAndPullingRefreshesTheStream() throws Exception {
        Store store = AppRun.backend().store();
        synchronized (store) {
            // Index 1 is the post copied; its creator, category, preview and nodes are reused so
            // every copy renders like it.
            Store.Sequence sunset = store.getSequences().get(1);
            for (int i = 0; i < 20; i++) {
                Store.Sequence older = new Store.Sequence();
                // Ids run from 9000 to 9019, one per copy.
                older.id = String.valueOf(9000 + i);
                older.creatorId = sunset.creatorId;
                older.category = sunset.category;
                older.name = "Older post " + i;
                older.previewUrl = sunset.previewUrl;
                // releasedAt falls from 1000 to 981, so copy 19 is the oldest and is expected
                // last.
                older.releasedAt = 1000 - i;
                older.nodes.addAll(sunset.nodes);
                store.getSequences().add(older);
            }
        }
        Activity home = People.home();
        ListView list = Feeds.waitFor(() -> {
            // The list is looked up again on each poll; null keeps waiting until it holds 21 rows.
            ListView l = Feeds.stream(home.findViewById(R.id.view_pager), 6);
            return l.getAdapter().getCount() == 21 ? l : null;
        });
        // The marquee's ViewPager is found once, while the list is at the top, and reused after
        // the refresh.
        ViewPager marquee = Feeds.find(Feeds.find(list, BaseMarqueeView.class), ViewPager.class);
        // Row 20 is the last of 21, so selecting it brings the end of the list into view and
        // triggers the next page.
        list.setSelection(20);
        // 21 first-page rows plus 6 gives 27, with the oldest copy at index 26.
        Feeds.waitFor(() -> list.getAdapter().getCount() == 27);
        assertEquals("Older post 19", ((Sequence) list.getAdapter().getItem(26)).getName());

        synchronized (store) {
            // The post is marked removed in the store only; the list keeps showing it until the
            // refresh.
            store.getSequences().get(1).removed = true;
            // Dance loop is featured in Studio's place.
            store.getSequences().forEach(s -> s.featured = s.name.startsWith("Welcome") || s.name.startsWith("Dance"));
        }
        list.setSelection(0);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly instead of simulating a pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // The refreshed first page replaces the list: the removed post is gone.
        Feeds.waitFor(() -> list.getAdapter().getCount() == 21 && !Feeds.posts(list).contains("Sunset #photo #sunset"));
        assertEquals("Studio #photo", Feeds.posts(list).get(0));
        // Back at the top, the marquee shows the refreshed featured posts.
        list.scrollListBy(-1000);
        Feeds.sees(marquee, "Dance loop #gif #fun");
        // Scrolling to the end again loads the refreshed list's second page.
        list.setSelection(20);
        // With one post fewer, 21 first-page rows plus 5 gives 26, and the oldest copy moves to
        // index 25.
        Feeds.waitFor(() -> list.getAdapter().getCount() == 26);
        assertEquals("Older post 19", ((Sequence) list.getAdapter().getItem(25)).getName());
    }
}
