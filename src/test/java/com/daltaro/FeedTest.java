/*
 * Tests home's Recent tab against the seeded stream. It checks the posts and their order, the cell
 * view class, and that the featured marquee advances by itself. It also checks which screen a tap
 * on each post starts, and that the avatar in a post's header opens the creator's profile. The
 * tall screen qualifier lets the list lay out every post at once, so its children hold them all.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.creator.machinima.R;
import com.daltaro.view.BaseMarqueeView;
import com.daltaro.view.SequenceRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Home's Recent tab: the stand-in's stream in the template's cell and marquee styles and its taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class FeedTest {
    static ListView recent(Activity home) {
        // Feeds.stream waits for more than six children, which is the header plus the six posts.
        return Feeds.stream(home.findViewById(R.id.view_pager), 6);
    }

    @Test
    public void recentTabShowsTheStreamInOrderAsTitleOverlayCellsUnderAnAdvancingMarquee() throws Exception {
        ListView list = recent(People.home());
        assertEquals(List.of("Studio #photo", "Cats or dogs? #poll", "Thought of the day #quote", "Dance loop #gif #fun",
                "Sunset #photo #sunset", "Welcome to the channel #welcome"), Feeds.posts(list));
        // Child 0 is the header that holds the marquee, so child 1 is the first post cell.
        assertEquals("StandardSequenceView", list.getChildAt(1).getClass().getSimpleName());
        // The marquee holds the featured posts and moves on by itself.
        ViewPager marquee = Feeds.find(Feeds.find(list, BaseMarqueeView.class), ViewPager.class);
        assertEquals(2, marquee.getAdapter().getCount());
        assertEquals(0, marquee.getCurrentItem());
        // Six seconds of main-looper time is enough for the marquee to move from page 0 to page 1
        // unaided.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, marquee.getCurrentItem());
    }

    @Test
    public void tappingAPostOpensThePageForItsTypeAndTappingTheCreatorOpensTheProfile() throws Exception {
        Activity home = People.home();
        ListView list = recent(home);
        Map<String, String> opened = new LinkedHashMap<>();
        // Starts at 1 to skip the header; clicking through the list runs its item-click handler,
        // as a real tap would.
        for (int i = 1; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            list.performItemClick(cell, i, list.getItemIdAtPosition(i));
            // Takes the started intent off the queue, so the next pass waits for its own.
            Intent next = AppRun.waitFor(() -> shadowOf(home).getNextStartedActivity());
            // A LinkedHashMap keeps the tap order, so the string compared below lists the posts in
            // order.
            opened.put(((SequenceRenderer) cell).getSequence().getName(), next.getComponent().getShortClassName());
        }
        assertEquals("{Studio #photo=com.daltaro.activities.ContentPage, Cats or dogs? #poll=com.daltaro.activities.PollPage, "
                + "Thought of the day #quote=com.daltaro.activities.ContentPage, Dance loop #gif #fun=com.daltaro.activities.VideoPage, "
                + "Sunset #photo #sunset=com.daltaro.activities.ContentPage, Welcome to the channel #welcome=com.daltaro.activities.VideoPage}",
                opened.toString());
        // The avatar in Sunset's header opens Alice's profile over the feed.
        Feeds.find(list.getChildAt(5), LinearLayout.class).getChildAt(0).performClick();
        // Child 5 is the fifth post cell; the first child of its first LinearLayout is the avatar,
        // and waiting for a profile detail shows the profile has loaded.
        String shown = Feeds.sees(home.findViewById(R.id.fragment_container), "Lisbon");
        assertTrue(shown, shown.contains("Alice"));
    }
}
