/*
 * Walks the modern sign-in screen's forms with bad input and checks that each shows the app's own
 * string resource, as a field error, a toast or a dialog error. The steps must run in order, each
 * screen reached through the one before: sign-up checks, back to the choice screen, log-in with a
 * wrong password, then the forgot-password dialog, the code screen and the new-password screen. At
 * the end the store must hold no account for the sign-up address, and the existing password must
 * be unchanged. The tap, type and store helpers come from LoginUi.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.creator.machinima.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each modern sign-in form's checks show the code's own message, and nothing wrong reaches the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginUi.RealBack.class)
public class FormChecksTest {
    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // Returns null rather than throwing when the field has no error set.
        return e == null ? null : e.toString();
    }

    @Test
    public void modernFormsShowTheirMessages() throws Exception {
        Activity login = loginFromHome();
        tap(login, "Sign up with Email");
        // Empty address, then a malformed one, then a valid address with a short password; each
        // fails on the form before anything is sent.
        type(login, R.id.enter_email, "");
        tap(login, "Next");
        assertEquals(login.getString(R.string.email_empty), error(login, R.id.enter_email));
        type(login, R.id.enter_email, "not-an-email");
        tap(login, "Next");
        assertEquals(login.getString(R.string.invalid_email_address), error(login, R.id.enter_email));
        type(login, R.id.enter_email, "fay@appserver.example");
        type(login, R.id.enter_password, "short");
        tap(login, "Next");
        assertEquals(login.getString(R.string.enter_valid_password_length), error(login, R.id.enter_password));
        // Back returns to the choice screen, and the single poll lets the transition run.
        login.onBackPressed();
        AppRun.waitFor(() -> true);

        // A wrong password shows the backend's error as the app names it.
        tap(login, "Log In");
        type(login, R.id.enter_email, "alice@appserver.example");
        type(login, R.id.enter_password, "wrong-password");
        tap(login, "Done");
        // Polls because the toast shows only once the backend has answered.
        AppRun.waitFor(() -> login.getString(R.string.invalid_credentials).equals(ShadowToast.getTextOfLatestToast()));

        // Forgot password: a bad email stays in the dialog, an empty code and a mismatched new
        // password stay on their screens.
        tapLink(login.findViewById(R.id.forgot_password_prompt), login.getString(R.string.reset_here));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("alice@");
        dialog.findViewById(R.id.reset).performClick();
        assertEquals(login.getString(R.string.invalid_email_address), ((EditText) dialog.findViewById(R.id.email)).getError().toString());
        ((EditText) dialog.findViewById(R.id.email)).setText("alice@appserver.example");
        dialog.findViewById(R.id.reset).performClick();
        // findViewById returns null until the code screen is shown, so the poll waits for it.
        AppRun.waitFor(() -> login.findViewById(R.id.enter_code));
        tap(login, "Next");
        assertEquals(login.getString(R.string.modreg_empty_code), error(login, R.id.enter_code));
        // The valid code is the user's reset token, read under the store's lock.
        synchronized (store()) {
            type(login, R.id.enter_code, store().userByEmail("alice@appserver.example").resetToken);
        }
        tap(login, "Next");
        AppRun.waitFor(() -> login.findViewById(R.id.enter_new_password));
        type(login, R.id.enter_new_password, "alice999");
        type(login, R.id.confirm_new_password, "alice998");
        tap(login, "Done");
        assertEquals(login.getString(R.string.passwords_dont_match), error(login, R.id.confirm_new_password));
        synchronized (store()) {
            // The sign-up address never reached the backend, and the mismatch stopped the password
            // change.
            assertTrue(store().userByEmail("fay@appserver.example") == null);
            assertEquals("alice123", store().userByEmail("alice@appserver.example").password);
        }
    }
}
