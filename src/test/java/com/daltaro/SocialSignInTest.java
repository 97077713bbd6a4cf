/*
 * Sets the token that the Facebook LoginManager will hand back, signs up with Facebook from the
 * login screen, and checks that the backend store then holds a new user with that token. The token
 * must be set before the login screen opens, and the store is read under its lock once the login
 * activity finishes.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    @Test
    public void facebookRegistersWhenTheBackendDoesNotKnowTheAccount() throws Exception {
        LoginManager.setSignInToken("fb-token-new");
        Activity login = loginFromHome();
        tap(login, "Sign up with Facebook");
        AppRun.waitFor(login::isFinishing);
        synchronized (store()) {
            assertTrue(store().getUsers().stream().anyMatch(u -> "fb-token-new".equals(u.facebookToken)));
        }
    }
}
