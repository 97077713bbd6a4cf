/*
 * Signs in as ALICE and reaches settings from her profile's top menu, then drives each settings
 * entry. next polls the settings activity's started intents until one for the wanted class
 * appears. The push-notification test checks each switch's saved value in the backend store and
 * then reopens the page from the same intent to confirm that the saved values are shown again.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;

import com.creator.machinima.R;
import com.daltaro.activities.PushNotificationsPage;
import com.daltaro.activities.WebViewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final String ALICE = "alice@appserver.example";
    /**
     * These are the eight notification switches in the order they are turned off; eight is also
     * the stored preference map's expected size below.
     */
    static final int[] SWITCHES = {R.id.notification_creator_post, R.id.notification_comment_post,
            R.id.notification_follow_post, R.id.notification_private_message, R.id.notification_new_follower,
            R.id.notification_tag_post, R.id.notification_mention, R.id.notification_likes};

    /** Alice's profile, then settings from its top menu. */
    static Activity settings() throws Exception {
        People.signedIn(ALICE, "alice123");
        Activity profile = People.profile();
        // Each sees waits for a label on the screen it checks, so the profile and then the
        // settings screen have drawn before their menu is used or settings is returned.
        People.sees(profile, "Edit Profile");
        Activity settings = People.menu(profile, R.id.tb_settings);
        People.sees(settings, "Log Out");
        return settings;
    }

    /** The next screen the activity starts of this type (others it may start are passed over). */
    static Intent next(Activity from, Class<?> type) {
        return AppRun.waitFor(() -> {
            // Every poll consumes one started intent; intents for other classes are dropped and
            // null is returned, which keeps waitFor polling until a matching one is found.
            Intent next = shadowOf(from).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName()) ? next : null;
        });
    }

    @Test
    public void eachPushNotificationSwitchIsSavedAndShownAgain() throws Exception {
        Activity settings = settings();
        People.tap(settings, "Push Notifications");
        Intent intent = next(settings, PushNotificationsPage.class);
        Activity page = AppRun.open(intent);
        for (int i = 0; i < SWITCHES.length; i++) {
            Switch toggle = page.findViewById(SWITCHES[i]);
            // Every switch starts on, so after i + 1 clicks exactly i + 1 stored values are false;
            // after the third click, three of the eight are off.
            assertTrue(toggle.isChecked());
            toggle.performClick();
            // As a user does, the next switch is turned once this one is saved.
            long off = i + 1;
            AppRun.waitFor(() -> {
                synchronized (AppRun.backend().store()) {
                    Map<String, Boolean> stored = AppRun.backend().store().userByEmail(ALICE).preferences;
                    return stored.size() == 8 && stored.values().stream().filter(on -> !on).count() == off;
                }
            });
        }
        // Finishing the page and opening the same intent again builds a new page that loads the
        // saved values, so all eight switches must come back off.
        page.finish();
        Activity again = AppRun.open(intent);
        for (int id : SWITCHES) {
            assertFalse(((Switch) again.findViewById(id)).isChecked());
        }
    }

    @Test
    public void likedPostsListsThePostsTheUserLiked() throws Exception {
        Activity settings = settings();
        People.tap(settings, "Liked Posts");
        // The liked post's title is checked on the settings activity itself, so this entry shows
        // its list there without a new screen being read.
        People.sees(settings, "Welcome to the channel");
    }

    @Test
    public void termsShowTheBackendsText() throws Exception {
        Activity settings = settings();
        People.tap(settings, "Terms of Service");
        Intent terms = next(settings, WebViewPage.class);
        // The terms page is started with the backend's text in the html extra, not with a url.
        assertTrue(terms.getStringExtra("html").contains("This community is run by Creator."));
    }

    @Test
    public void privacyOpensThePolicyPage() throws Exception {
        Activity settings = settings();
        People.tap(settings, "Privacy Policy");
        Intent privacy = next(settings, WebViewPage.class);
        // The privacy page is started with a url extra pointing to the server's privacy path.
        assertEquals("http://dev.appserver.example/privacy", privacy.getStringExtra("url"));
    }
}
