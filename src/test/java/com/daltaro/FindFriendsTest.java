/*
 * Tests find-friends from the CAROL account's profile: the contacts, Facebook and Twitter tabs,
 * the invite share, and opening a friend's profile. findFriends first removes any row where CAROL
 * follows BOB, then signs in, opens the profile and its top-menu item, and waits for the screen.
 * Each test then picks a tab and connects. Contacts come from DeviceContacts, and the social
 * sign-ins from LoginManager and TwitterAuthClient, each preset before the screen opens. A test's
 * success is a follow row seen through People.follows.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.creator.machinima.R;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.daltaro.view.FollowUserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class FindFriendsTest {
    static final String CAROL = "carol@appserver.example", BOB = "bob@appserver.example";

    /** Carol (who follows only Alice) opens her profile, then find-friends from its top menu. */
    static Activity findFriends() throws Exception {
        Store store = AppRun.backend().store();
        synchronized (store) {
            // Removing the follow starts each test with BOB unfollowed, so a follow left over from
            // another test cannot satisfy its wait.
            store.getFollows().removeIf(f -> f.getFollowerId().equals(store.userByEmail(CAROL).id)
                    && f.getFollowedId().equals(store.userByEmail(BOB).id));
        }
        People.signedIn(CAROL, "carol123");
        Activity profile = People.profile();
        People.sees(profile, "Edit Profile");
        Toolbar toolbar = profile.findViewById(R.id.topbar);
        // Fires the menu item by its id instead of tapping the toolbar.
        toolbar.getMenu().performIdentifierAction(R.id.tb_find_friends, 0);
        People.sees(profile, "Invite");
        return profile;
    }

    static void tab(Activity screen, int index) {
        // Tab 0 is contacts, 1 Facebook and 2 Twitter, as the tests below use them.
        People.find(screen, TabHost.class).getTabWidget().getChildTabViewAt(index).performClick();
    }

    @Test
    public void contactsOnTheAppAreListedAndAllFollowed() throws Exception {
        // One address of a user CAROL already follows, one of a user she does not, and one with no
        // account.
        DeviceContacts.have("alice@appserver.example", BOB, "nobody@example.com");
        Activity screen = findFriends();
        People.tap(screen, "Access Your Contacts");
        String text = People.sees(screen, "Add All");
        // Unfollowed contacts are listed first and followed ones after; the address without an
        // account does not appear.
        assertTrue(text, text.contains("Follow your Contacts\nBob\nAustin\nYou are already following these people\nAlice\nLisbon\n"));
        People.tap(screen, "Add All");
        // Polls the store until the backend has recorded the follow.
        AppRun.waitFor(() -> People.follows(CAROL, BOB));
        // After the follow, BOB shows in the followed section.
        assertTrue(People.sees(screen, "You are already following these people\nAlice\nLisbon\nBob\n") != null);
    }

    @Test
    public void facebookFriendsAfterSigningInToFacebook() throws Exception {
        // Preset before the screen opens, so the Connect tap signs in with this token.
        LoginManager.setSignInToken("fb-token-carol");
        Activity screen = findFriends();
        tab(screen, 1);
        People.tap(screen, "Connect to Facebook");
        String text = People.sees(screen, "You are already following these people\nAlice\nLisbon");
        assertTrue(text, text.contains("Follow your Facebook Friends"));
    }

    @Test
    public void twitterFriendsAfterSigningInToTwitterAndFollowOne() throws Exception {
        PackageInfo twitterApp = new PackageInfo();
        twitterApp.packageName = "com.twitter.android";
        TwitterAuthClient.setSignInSession("tw-token-carol", "tw-secret-carol", 1003);
        Activity screen = findFriends();
        // The package is registered after the screen opens but before the Twitter tab is picked.
        shadowOf(screen.getPackageManager()).installPackage(twitterApp);
        tab(screen, 2);
        People.tap(screen, "Connect to Twitter");
        People.sees(screen, "Bob\nAustin\nYou are already following these people");
        FollowUserView bob = (FollowUserView) People.find(screen, FollowUserView.class);
        // The last child of the row is the one tapped to follow.
        bob.getChildAt(bob.getChildCount() - 1).performClick();
        AppRun.waitFor(() -> People.follows(CAROL, BOB));
        // Connecting also saves the Twitter token in the preferences.
        assertEquals("tw-token-carol", AppToolkit.getInstance().getPreferences().getTwitterFriendsToken());
    }

    @Test
    public void inviteSharesALinkToTheApp() throws Exception {
        Activity screen = findFriends();
        People.tap(screen, "Invite");
        Intent chooser = AppRun.waitFor(() -> shadowOf(screen).getNextStartedActivity());
        // The started intent is a chooser, and the share intent sits inside it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Download the Machinima app: http://dev.appserver.example/store/app or http://dev.appserver.example/store/play",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFriendsRowOpensTheirProfile() throws Exception {
        DeviceContacts.have(BOB);
        Activity screen = findFriends();
        People.tap(screen, "Access Your Contacts");
        // Tapping the name opens that user's profile; waiting for text from it shows it has
        // loaded.
        People.tap(screen, "Bob");
        People.sees(screen, "Loops all day");
    }
}
