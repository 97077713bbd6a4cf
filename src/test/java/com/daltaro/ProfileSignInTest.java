/*
 * Covers what a signed-out user sees and does on profiles. The first test goes from the empty
 * profile through the login screen as Bob and back to his header and his empty followers list. The
 * second test taps follow on Alice's profile while signed out, which must open the login page and
 * leave the stored follows unchanged. Model is a single shared instance, so the @After logout
 * gives every test a signed-out start.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.creator.machinima.R;
import com.daltaro.activities.ModernLoginAndRegistrationPage;
import com.daltaro.model.Model;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileSignInTest {
    @Test
    public void signedOutProfileOffersLogInThenShowsTheAccount() throws Exception {
        Activity profile = People.profile();
        People.sees(profile, "NOTHING HERE YET");
        People.tap(profile, "Log In");
        // waitFor polls until the app has started an activity, then AppRun.open brings that
        // activity up so the test can drive the login screen.
        Activity login = AppRun.open(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        // This first "Log In" picks the log-in form, whose email and password fields are filled in
        // next.
        People.tap(login, "Log In");
        ((EditText) login.findViewById(R.id.enter_email)).setText("bob@appserver.example");
        ((EditText) login.findViewById(R.id.enter_password)).setText("bob12345");
        People.tap(login, "Done");
        // The login activity finishing marks a completed sign-in; only after that does the profile
        // show the account.
        AppRun.waitFor(login::isFinishing);
        String text = People.sees(profile, "Edit Profile");
        // Bob's header: his name and counts (he follows the creator).
        assertTrue(text, text.contains("Bob\nAustin\nLoops all day\n0\nFollowers\nEdit Profile\n1\nFollowing"));
        assertFalse(text, text.contains("NOTHING HERE YET"));
        // His own empty followers list speaks to him.
        People.tap(profile, "Followers");
        // On his own profile with no followers, the list shows its empty text in the second
        // person.
        People.sees(profile, "No followers yet\nPeople who follow you show up here.");
    }

    @Test
    public void followingWhileSignedOutAsksToLogInAndStoresNothing() throws Exception {
        Activity home = People.home();
        People.tap(home, "Alice");
        People.sees(home, "Photos and sunsets");
        home.findViewById(R.id.follow).performClick();
        Intent login = AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(ModernLoginAndRegistrationPage.class.getName(), login.getComponent().getClassName());
        // The follow button is still shown, so the page did not switch to a following state.
        assertTrue(home.findViewById(R.id.follow).isShown());
        synchronized (AppRun.backend().store()) {
            // The store holds 3 follows before this test runs, so any follow stored by the
            // signed-out tap would raise the count.
            assertEquals(3, AppRun.backend().store().getFollows().size());
        }
    }

    /** Tests in this class share the app's process: each starts signed out. */
    @After
    public void signOut() {
        Model.getInstance().logout();
    }
}
