/*
 * Switches the template to the inset marquee cell and the collections directory. It then checks
 * that the home feed's first row is a StreamMarqueeView and that the channels screen lists
 * channels by name alone and opens one to its own posts.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.creator.machinima.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Template;

/** Template styles: inset marquee and the channels directory as collections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class CollectionsChannelsTest {
    @Test
    public void insetMarqueeAndCollectionsOpenAChannel() throws Exception {
        // Both static template fields are set before home opens so the app builds its screens with
        // them.
        Template.marqueeCell = "inset.marqueeCell";
        Template.directory = "collections.screen";
        Activity home = People.home();
        ListView list = Feeds.stream(home.findViewById(R.id.view_pager), 2);
        assertEquals("StreamMarqueeView", list.getChildAt(0).getClass().getSimpleName());

        Activity channels = People.menu(home, R.id.tb_channels);
        String shown = Feeds.sees(channels, "Pictures");
        // In the collections style no count line sits between names, so the channel names are
        // adjacent.
        assertTrue(shown, shown.contains("Videos\nPictures"));
        Feeds.tap(channels, "Pictures");
        shown = Feeds.sees(channels, "Sunset #photo #sunset");
        assertTrue(shown, shown.contains("Pictures\nStudio #photo\n") && !shown.contains("Dance loop"));
    }
}
