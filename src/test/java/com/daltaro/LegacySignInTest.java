/*
 * Uses the older dialog flow: Bob logs in with email and password through the "Log in here" link.
 * The signed-in model user must be Bob, and every dialog must close.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.daltaro.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Template;

@RunWith(RobolectricTestRunner.class)
public class LegacySignInTest {
    @Test
    public void logInHereThenEmailLogin() throws Exception {
        Template.modernLogin = false;
        loginFromHome();
        tapLink((TextView) find(dialog(), "Already registered? Log in here"), "Log in here");
        field(dialog(), "Email Address").setText("bob@appserver.example");
        field(dialog(), "Password").setText("bob12345");
        tap(dialog(), "Log In");
        // The name is compared only once the model reports a logged-in user.
        AppRun.waitFor(() -> Model.getInstance().isLoggedIn());
        assertEquals("Bob", Model.getInstance().getUser().getName());
        AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
