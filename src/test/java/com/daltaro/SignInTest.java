/*
 * Signs in by email from the login screen that loginFromHome reaches, then checks that home's
 * inbox button, which had asked for sign-in, now starts the inbox activity. LoginUi's static
 * imports supply screen, tap, type and the home activity.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.creator.machinima.R;
import com.daltaro.activities.TopNavInboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void logInWithEmailThenTheInboxThatAskedOpens() throws Exception {
        Activity login = loginFromHome();
        tap(login, "Log In");
        assertTrue(screen(login), screen(login).contains("Sign in with your email"));
        type(login, R.id.enter_email, "alice@appserver.example");
        type(login, R.id.enter_password, "alice123");
        tap(login, "Done");
        // The login activity finishing marks sign-in as complete before home is used again.
        AppRun.waitFor(login::isFinishing);
        // Back home, the inbox that asked for sign-in now opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        home.findViewById(R.id.tb_inbox).performClick();
        assertEquals(TopNavInboxActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
