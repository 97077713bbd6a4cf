/*
 * Adds two video comments to a post in the backend store, one of them GIF-style, and opens that
 * post's comments. The GIF-style row plays inline in a TextureView and restarts at its end. The
 * other row shows only a thumbnail, and tapping it puts a MediaFragment in the page's fragment
 * container that plays full screen and is removed once the clip ends. ShadowMediaPlayer gives
 * every clip the same length, and time is stepped with VideoPageTest.advance.
 */
package com.daltaro;

import static com.daltaro.VideoPageTest.advance;
import static com.daltaro.VideoPageTest.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;

import com.creator.machinima.R;
import com.daltaro.activities.ContentPage;
import com.daltaro.adapter.CommentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;
import backend.Store;

/** Video in a post's comments: a GIF-style one loops in its row, another opens full screen until it ends. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1400dp")
public class CommentVideoTest {
    /**
     * Adds the comment under the store lock and marks it as video, building the media and
     * thumbnail URLs from the comment id so each comment points at its own files on the backend.
     */
    private static void videoComment(String text, boolean gifStyle) {
        Store store = PostPageTest.store();
        synchronized (store) {
            Store.Comment c = store.addComment(PostPageTest.post(PostPageTest.SUNSET).id, PostPageTest.user("Bob").id, text);
            c.mediaType = "video";
            c.mediaUrl = BackendServer.BASE + "/media/clip_" + c.id + ".mp4";
            c.thumbnailUrl = BackendServer.BASE + "/media/thumb_" + c.id + ".png";
            c.gifStyle = gifStyle;
        }
    }

    /**
     * Only rows currently laid out as children are searched, so null means not shown yet, and
     * callers poll with waitFor.
     */
    private static CommentView row(ListView comments, String text) {
        for (int i = 0; i < comments.getChildCount(); i++) {
            View v = comments.getChildAt(i);
            if (v instanceof CommentView && ((CommentView) v).getComment().getText().equals(text)) return (CommentView) v;
        }
        return null;
    }

    @Test
    public void aGifCommentLoopsInItsRowAndAVideoCommentPlaysFullScreenUntilItEnds() throws Exception {
        // Every data source reports a 3000 ms duration with a 100 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 100));
        videoComment("Looping reply", true);
        videoComment("Watch this", false);
        ContentPage page = PostPageTest.openPost(PostPageTest.home(null, null), PostPageTest.SUNSET);
        ListView comments = PostPageTest.comments(page);
        CommentView gif = Feeds.waitFor(() -> row(comments, "Looping reply"));
        TextureView surface = Feeds.find(gif, TextureView.class);
        // No surface is ever created in the test, so the listener is called by hand with a 320x180
        // texture to start inline playback.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        advance(1000);
        // After 1000 ms of a 3000 ms clip the state is 4. After 2500 ms more, 3500 ms in all, the
        // clip has passed its end, yet the state is still 4 and the position is under 1000 ms,
        // which shows playback started over.
        assertEquals(4, player(gif).getPlaybackState());
        // At its end the row's video starts again.
        advance(2500);
        assertEquals(4, player(gif).getPlaybackState());
        assertTrue("" + player(gif).getCurrentPosition(), player(gif).getCurrentPosition() < 1000);

        // The other comment shows its thumbnail; a tap plays it full screen.
        CommentView video = Feeds.waitFor(() -> row(comments, "Watch this"));
        // A non-GIF row has no TextureView before it is tapped, only its thumbnail.
        assertNull(Feeds.find(video, TextureView.class));
        ((View) InlineVideoTest.field(CommentView.class, video, "thumbnailView")).performClick();
        advance(0);
        Fragment shown = page.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("MediaFragment", shown.getClass().getSimpleName());
        TextureView full = Feeds.find(shown.getView(), TextureView.class);
        assertNotNull(full);
        full.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        advance(1000);
        assertEquals(4, ((com.daltaro.video.VideoPlayer) InlineVideoTest.field(shown.getClass(), shown, "player")).getPlaybackState());
        // When the video ends the viewer closes.
        advance(2500);
        // By 3500 ms the 3000 ms clip has ended, and the fragment container is empty again.
        assertNull(page.getFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
