/*
 * Checks start-up sign-in for a saved Facebook account. With the account type set and LoginManager
 * primed with a token, launching must reach the top-nav home with the matching user in the model,
 * and the backend's request log must hold a Facebook login for the same user id that the e-mail
 * lookup gives.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.daltaro.activities.TopNavHomeActivity;
import com.daltaro.fragments.ShareTarget;
import com.daltaro.model.Model;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class FacebookAutoLoginTest {
    @Test
    public void savedFacebookAccountSignsInOnStart() throws Exception {
        // Only the account type is saved here, with no user or password.
        AppToolkit.getInstance().getPreferences().setAccountType(ShareTarget.FACEBOOK);
        // The Facebook sign-in (stand-in) answers with Alice's token.
        LoginManager.setSignInToken("fb-token-alice");

        Intent next = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(TopNavHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Alice", Model.getInstance().getUser().getName());
        Store store = AppRun.backend().store();
        synchronized (store) {
            // Ties the token's account to a user by comparing ids with the e-mail lookup, read
            // under the store's lock.
            Store.LoggedRequest login = store.getRequests().stream()
                    .filter(r -> r.getPath().equals("/api/login/facebook")).findFirst().get();
            assertEquals(store.userByEmail("alice@appserver.example").id, login.getUserId());
        }
    }
}
