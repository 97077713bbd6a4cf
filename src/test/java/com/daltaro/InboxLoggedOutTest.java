/*
 * With no account signed in, tapping the inbox button must start the login page and never the
 * inbox screen.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.creator.machinima.R;
import com.daltaro.activities.ModernLoginAndRegistrationPage;
import com.daltaro.activities.TopNavInboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InboxLoggedOutTest {
    @Test
    public void theInboxAsksALoggedOutUserToLogIn() throws Exception {
        Activity home = InboxTest.home(null, null);
        home.findViewById(R.id.tb_inbox).performClick();
        // The login intent is taken from the application's queue of started activities. Home's own
        // queue may still hold another intent, which only has to be something other than the inbox
        // screen.
        Intent login = AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(ModernLoginAndRegistrationPage.class.getName(), login.getComponent().getClassName());
        Intent other = shadowOf(home).getNextStartedActivity();
        if (other != null) {
            assertNotEquals(TopNavInboxActivity.class.getName(), other.getComponent().getClassName());
        }
    }
}
