/*
 * Drives the signed-in home screen and checks where each top-menu button and each create-sheet
 * entry leads. People signs in and opens menus, and Feeds finds and taps text. Started screens are
 * taken from home's shadow one at a time, so each assertion consumes the next started intent in
 * order. The create sheet is reopened through create for every entry, and the tall-screen
 * qualifier gives room for the sheet's rows to lay out.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import com.creator.machinima.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Template;

/** Every screen of the top menu, and every entry of the create sheet, opens from home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ScreensTest {
    static String name(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    /** Opens the create sheet with the "+" button and taps an entry. */
    static void create(Activity home, String entry) {
        // The sheet's entries show only after the + button is clicked, so sees is checked before
        // tap and the tap happens once the entry's text is on screen.
        home.findViewById(R.id.fab_add).performClick();
        Feeds.sees(home, entry);
        Feeds.tap(home, entry);
    }

    @Test
    public void topMenuScreensAndCreateSheetEntriesOpenFromHome() throws Exception {
        // Template.community is static and is read as screens are built, so it must be set before
        // home is created for the community tab to appear.
        Template.community = true;
        People.signedIn("creator@appserver.example", "creator1");
        Activity home = People.home();
        // The four top-menu labels must appear in this order, each followed by a newline.
        Feeds.sees(home, "Channels\nCommunity\nProfile\nInbox\n");
        assertEquals("TopNavChannelsActivity", name(People.menu(home, R.id.tb_channels)));
        Feeds.sees(People.menu(home, R.id.tb_community), "Following\nDiscover\nRecent");
        Activity profile = People.menu(home, R.id.tb_profile);
        assertEquals("TopNavProfileActivity", name(profile));
        assertEquals("TopNavSettingsActivity", name(People.menu(profile, R.id.tb_settings)));
        ((Toolbar) home.findViewById(R.id.topbar)).getMenu().findItem(R.id.tb_inbox).getActionView().performClick();
        assertEquals("com.daltaro.activities.TopNavInboxActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity removes the intent it returns, so each pass sees only the
        // WorkspaceActivity intent started by its own tap.
        for (String entry : new String[] {"IMAGE", "VIDEO", "GIF"}) {
            create(home, entry);
            assertEquals("com.daltaro.activities.WorkspaceActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // TEXT and POLL start no activity but add a fragment to home, so the fragment manager is
        // polled until the expected fragment is present.
        create(home, "TEXT");
        assertTrue(Feeds.waitFor(() -> home.getFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass().getSimpleName().equals("PublishTextOnlyFragment"))));
        create(home, "POLL");
        // The poll composer must be the fragment held in fragment_container, and waitFor hands
        // back that fragment once it is non-null.
        assertEquals("CreatePollFragment", Feeds.waitFor(() -> home.getFragmentManager().findFragmentById(R.id.fragment_container))
                .getClass().getSimpleName());
    }
}
