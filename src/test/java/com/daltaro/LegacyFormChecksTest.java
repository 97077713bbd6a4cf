/*
 * Uses the older dialog-based login. Each form's check is hit in turn by filling just enough
 * fields to get past the earlier checks, so the order of the steps matters.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Template;

/** The sign-in dialogs' checks show the code's own message, and nothing wrong reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class LegacyFormChecksTest {
    /**
     * Taps the button, then waits until the latest toast equals the given string resource. An
     * earlier toast with different text does not satisfy the wait.
     */
    static void saysAfter(View dialog, String tapText, int message) {
        tap(dialog, tapText);
        String expected = home.getString(message);
        AppRun.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginSignUpAndProfileDialogsShowTheirMessages() throws Exception {
        // Set before the login UI opens, so the older dialog flow is the one that shows.
        Template.modernLogin = false;
        loginFromHome();
        View first = dialog();
        tapLink((TextView) find(first, "Already registered? Log in here"), "Log in here");
        View login = dialog();
        field(login, "Email Address").setText("");
        saysAfter(login, "Log In", R.string.email_empty);
        field(login, "Email Address").setText("bob@appserver.example");
        saysAfter(login, "Log In", R.string.password_empty);
        field(login, "Password").setText("bob00000");
        // This is not Bob's password, which is bob12345 elsewhere, so the backend refuses it and
        // the model must stay logged out.
        saysAfter(login, "Log In", R.string.invalid_credentials);
        assertTrue(!Model.getInstance().isLoggedIn());
        ((DialogFragment) home.getFragmentManager().findFragmentByTag(VictoriousHelper.loginFragmentClassName)).dismiss();

        // The login dialog has just been dismissed, so the first dialog's sign-up button can be
        // tapped again.
        tap(first, "Sign up with email");
        View signUp = dialog();
        field(signUp, "Email Address").setText("gil@");
        saysAfter(signUp, "Sign Up", R.string.invalid_email_address);
        field(signUp, "Email Address").setText("gil@appserver.example");
        field(signUp, "Password").setText("gil");
        saysAfter(signUp, "Sign Up", R.string.enter_valid_password_length);
        field(signUp, "Password").setText("gil12345");
        field(signUp, "Confirm Password").setText("gil12346");
        saysAfter(signUp, "Sign Up", R.string.passwords_dont_match);
        field(signUp, "Confirm Password").setText("gil12345");
        tap(signUp, "Sign Up");
        View profile = dialog();
        // Done is tried twice. First it must stop on the terms message, then, after the click on
        // view 9001, on the empty user name message.
        saysAfter(profile, "Done", R.string.accept_terms);
        profile.findViewById(9001).performClick();
        saysAfter(profile, "Done", R.string.user_name_empty);
        // None of the refused steps may have created an account for gil.
        synchronized (store()) {
            assertTrue(store().userByEmail("gil@appserver.example") == null);
        }
    }
}
