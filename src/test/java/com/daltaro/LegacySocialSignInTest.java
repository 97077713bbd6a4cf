/*
 * Uses the older dialog flow with Facebook. A sign-in token that matches no account leads to
 * Create Profile. After the profile is done, the stored user holding that token must have the
 * entered name and location.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.daltaro.model.Model;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import backend.Template;

@RunWith(RobolectricTestRunner.class)
public class LegacySocialSignInTest {
    @Test
    public void facebookForANewAccountRegistersThenCreatesTheProfile() throws Exception {
        Template.modernLogin = false;
        // The token is set before the dialog opens, and the new user is later found in the store
        // by this same token.
        LoginManager.setSignInToken("fb-token-hal");
        loginFromHome();
        tap(dialog(), "Connect with Facebook");
        AppRun.waitFor(() -> field(dialog(), "Name"));
        assertTrue(AppRun.visibleText(dialog()).startsWith("Create Profile"));
        field(dialog(), "Name").setText("Hal");
        field(dialog(), "Location").setText("Turku");
        dialog().findViewById(9001).performClick();
        tap(dialog(), "Done");
        AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(Model.getInstance().isLoggedIn());
        synchronized (store()) {
            // The user is found by its Facebook token. get() throws if no user was stored with it.
            Store.User hal = store().getUsers().stream().filter(u -> "fb-token-hal".equals(u.facebookToken)).findFirst().get();
            assertEquals("Hal", hal.name);
            assertEquals("Turku", hal.location);
        }
    }
}
