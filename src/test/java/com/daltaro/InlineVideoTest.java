/*
 * Launches the app, opens the Recent stream and scrolls to the looping video post. It then checks
 * that the video plays by itself in its cell and restarts at its end. Private fields of the cell
 * and the video view are read by reflection, and the media length and the clock are set through
 * Robolectric.
 */
package com.daltaro;

import static com.daltaro.VideoPageTest.advance;
import static com.daltaro.VideoPageTest.find;
import static com.daltaro.VideoPageTest.player;
import static com.daltaro.VideoPageTest.shownList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;

import com.daltaro.model.Sequence;
import com.daltaro.placeholder.AbstractSequenceView;
import com.daltaro.view.SequenceRenderer;
import com.daltaro.view.VideoSequenceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A video post that plays by itself, over and over, in its cell of a stream. */
@RunWith(RobolectricTestRunner.class)
public class InlineVideoTest {
    /**
     * Reads a private field declared on exactly the given class, not on a subclass, so the class
     * passed in must be the one that declares it. A wrong name throws NoSuchFieldException.
     */
    static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void theLoopingVideoOfAStreamCellPlaysOnItsOwn() throws Exception {
        // Every media source reports an 8000 ms duration and a 100 ms preparation delay, and the
        // timings below rely on these values.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 100));
        Activity home = AppRun.open(AppRun.launch(new Intent(Intent.ACTION_MAIN)));
        View root = home.getWindow().getDecorView();
        find(root, "Recent").performClick();
        AppRun.waitFor(() -> find(root, "Studio"));
        ListView list = shownList(root);
        // If several names start with "Dance loop", the last one wins. setSelection brings that
        // item to the top, so after the layout pass it is child 0.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Sequence && ((Sequence) item).getName().startsWith("Dance loop")) {
                list.setSelection(i);
            }
        }
        advance(100);
        SequenceRenderer cell = (SequenceRenderer) list.getChildAt(0);
        assertEquals("Dance loop #gif #fun", cell.getSequence().getName());
        VideoSequenceView video = (VideoSequenceView) field(AbstractSequenceView.class, cell, "innerView");
        TextureView view = (TextureView) field(VideoSequenceView.class, video, "textureView");
        assertTrue(view.isShown());
        // The surface callback is fired directly with a 320 by 180 surface, so the video view has
        // a surface to play into under the test.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        advance(1000);
        assertEquals(4, player(video).getPlaybackState());
        assertTrue(player(video).getCurrentPosition() > 0);
        // The preview gives way to the video; at its end the video starts again.
        assertFalse(((View) field(SequenceRenderer.class, video, "previewImage")).isShown());
        // The clock has now advanced 100 + 1000 + 7500 = 8600 ms, past the 8000 ms end. A position
        // under 1000 shows that playback went back to the start instead of stopping.
        advance(7500);
        assertEquals(4, player(video).getPlaybackState());
        assertTrue("" + player(video).getCurrentPosition(), player(video).getCurrentPosition() < 1000);
    }
}
