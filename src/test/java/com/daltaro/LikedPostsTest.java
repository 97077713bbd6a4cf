/*
 * Signs Bob in and goes from home to his profile to settings, then opens his liked posts. Only the
 * Sunset post may show, not the Studio or Dance loop posts.
 */
package com.daltaro;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.creator.machinima.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The liked posts stream, opened from settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class LikedPostsTest {
    @Test
    public void settingsOpensThePostsTheUserLiked() throws Exception {
        People.signedIn("bob@appserver.example", "bob12345");
        // The inner menu call opens the profile from home, and the outer call opens settings from
        // the screen that call returns.
        Activity settings = People.menu(People.menu(People.home(), R.id.tb_profile), R.id.tb_settings);
        Feeds.tap(settings, settings.getString(R.string.liked_posts));
        String shown = Feeds.sees(settings, "Sunset #photo #sunset");
        assertFalse(shown, shown.contains("Studio #photo") || shown.contains("Dance loop"));
    }
}
