/*
 * Sets three static Template style choices before home is built, then checks that the home feed's
 * first two rows use the matching view classes. It then checks that the channels screen lists
 * posts under section titles and that tapping a poll there starts the poll page.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.creator.machinima.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Template;

/** Template styles: sleek cells, blurred marquee and the channels directory as a showcase. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ShowcaseChannelsTest {
    @Test
    public void sleekCellsBlurredMarqueeAndShowcaseChannelsOpenAPost() throws Exception {
        Template.streamCell = "sleek.streamCell";
        Template.marqueeCell = "blurred.marqueeCell";
        Template.directory = "showcase.screen";
        // The Template fields are read as screens are created, so they are set before
        // People.home() builds home.
        Activity home = People.home();
        ListView list = Feeds.stream(home.findViewById(R.id.view_pager), 2);
        // Row 0 is the marquee and row 1 the first stream cell, and their view classes show which
        // style was applied.
        assertEquals("MarqueeViewTwo", list.getChildAt(0).getClass().getSimpleName());
        assertEquals("CompactStreamItemView", list.getChildAt(1).getClass().getSimpleName());

        Activity channels = People.menu(home, R.id.tb_channels);
        String shown = Feeds.sees(channels, "Cats or dogs? #poll");
        // Section titles come before their posts, with newline separators, in exactly this order.
        assertTrue(shown, shown.contains("Videos\nDance loop #gif #fun\nWelcome to the channel #welcome\nPictures\nStudio #photo"));
        Feeds.tap(channels, "Cats or dogs? #poll");
        assertEquals("com.daltaro.activities.PollPage", shadowOf(channels).getNextStartedActivity().getComponent().getClassName());
    }
}
