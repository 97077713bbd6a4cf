/*
 * Saves a Twitter account in UserPreferences, launches the app, and checks that the launcher goes
 * straight to home signed in as the user the backend links to those credentials. The backend's
 * request log confirms that the sign-in went through the Twitter login path for that user, and the
 * saved account type is still TWITTER afterwards.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.daltaro.activities.TopNavHomeActivity;
import com.daltaro.fragments.ShareTarget;
import com.daltaro.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class TwitterAutoLoginTest {
    @Test
    public void savedTwitterAccountSignsInOnStart() throws Exception {
        UserPreferences prefs = AppToolkit.getInstance().getPreferences();
        prefs.setAccountType(ShareTarget.TWITTER);
        prefs.setTwitterToken("tw-token-bob");
        prefs.setSecretToken("tw-secret-bob");
        prefs.setTwitterUserId("1001");

        // launch returns the intent the launcher starts next, which must be home, with no login
        // screen in between.
        Intent next = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(TopNavHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Bob", Model.getInstance().getUser().getName());
        Store store = AppRun.backend().store();
        synchronized (store) {
            Store.LoggedRequest login = store.getRequests().stream()
                    .filter(r -> r.getPath().equals("/api/login/twitter")).findFirst().get();
            // The logged Twitter login request must be attributed to the expected user's backend
            // id.
            assertEquals(store.userByEmail("bob@appserver.example").id, login.getUserId());
        }
        assertEquals(ShareTarget.TWITTER, prefs.getAccountType());
    }
}
