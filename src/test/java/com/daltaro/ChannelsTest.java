/*
 * Checks the channels directory shown as a grid. Each tile shows its name and then an item or
 * stream count, and a stream of streams opens as another grid inside the fragment container. A
 * channel opens to only its own posts. A long stream of streams pages in more tiles as it scrolls,
 * and a failed load shows the default error until pull-to-refresh loads the stream again.
 */
package com.daltaro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;

import com.creator.machinima.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The channels directory as the template's stream directory (a grid): a channel's posts, a stream of streams, and one that fails to load. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ChannelsTest {
    @Test
    public void channelsGridOpensAChannelsPostsAndNestedStreams() throws Exception {
        Activity channels = People.menu(People.home(), R.id.tb_channels);
        String shown = Feeds.sees(channels, "Pictures");
        // Labels come one per line in view order, so this checks each tile's name directly
        // followed by its count, with a stream of streams counted in streams.
        assertTrue(shown, shown.contains("Videos\n2 items\nPictures\n4 items\nAll channels\n2 streams"));
        // A stream of streams opens as a grid of its own, one level down.
        Feeds.tap(channels, "All channels");
        shown = Feeds.sees(channels.findViewById(R.id.fragment_container), "Pictures\n4 items");
        // One level down the same tiles appear, but the nested stream's tile has no "2 streams"
        // count.
        assertTrue(shown, shown.startsWith("Videos\n2 items\nPictures\n4 items\nAll channels") && !shown.contains("2 streams"));
        Feeds.tap(channels, "Pictures");
        shown = Feeds.sees(channels, "Sunset #photo #sunset");
        // The channel shows only its own posts, with the poll placed before the sunset post and
        // the dance post absent.
        assertTrue(shown, shown.contains("Pictures\nStudio #photo\n") && shown.indexOf("Cats or dogs? #poll") < shown.indexOf("Sunset #photo #sunset")
                && !shown.contains("Dance loop"));
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void aStreamOfStreamsPagesOnAsItScrolls() throws Exception {
        Activity channels = People.menu(People.home(), R.id.tb_channels);
        Feeds.sees(channels, "All channels");
        // getChannels is the live list the server reads, so additions show up immediately; the
        // finally block removes them so later tests in this JVM see the original store.
        java.util.List<backend.Store.Channel> all = AppRun.backend().store().getChannels();
        // Twenty extra channels after the two existing ones make 22. The first page shows 20, and
        // selecting position 19 must fetch the remaining 2.
        synchronized (AppRun.backend().store()) {
            for (int i = 1; i <= 20; i++) {
                backend.Store.Channel c = new backend.Store.Channel();
                c.id = "extra" + i;
                c.name = "Extra " + i;
                // Reusing an existing preview URL gives each new tile an image the backend can
                // serve.
                c.previewUrl = all.get(0).previewUrl;
                all.add(c);
            }
        }
        try {
            Feeds.tap(channels, "All channels");
            GridView grid = Feeds.waitFor(() -> Feeds.find(channels.findViewById(R.id.fragment_container), GridView.class));
            Feeds.waitFor(() -> grid.getCount() == 20);
            grid.setSelection(19);
            Feeds.waitFor(() -> grid.getCount() == 22);
        } finally {
            synchronized (AppRun.backend().store()) {
                all.removeIf(c -> c.id.startsWith("extra"));
            }
        }
    }

    @Test
    public void aStreamThatFailsToLoadSaysSoAndPullingToRefreshLoadsItAgain() throws Exception {
        Activity channels = People.menu(People.home(), R.id.tb_channels);
        Feeds.sees(channels, "All channels");
        // The network goes down: nothing answers at the proxy's address.
        System.setProperty("http.proxyPort", "1");
        Feeds.tap(channels, "All channels");
        View container = channels.findViewById(R.id.fragment_container);
        Feeds.sees(container, channels.getString(R.string.default_error));
        AppRun.backend().useAsProxyForThisJvm();
        SwipeRefreshLayout pull = Feeds.find(container, SwipeRefreshLayout.class);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, which is what a completed pull gesture would call.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        String shown = Feeds.sees(container, "Pictures\n4 items");
        assertTrue(shown, !shown.contains(channels.getString(R.string.default_error)));
    }
}
