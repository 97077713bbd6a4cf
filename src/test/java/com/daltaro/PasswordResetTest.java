/*
 * Checks the forgot-password flow from the sign-in page. The reset link opens a dialog that takes
 * an email, and submitting it leads the store to hold a reset token for that user. The test types
 * that token as the code and a matching new password twice. It then expects the page to finish and
 * the stored password to change.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.creator.machinima.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    @Test
    public void forgotPasswordSendsACodeThenSetsANewPassword() throws Exception {
        Activity login = loginFromHome();
        tap(login, "Log In");
        tapLink(login.findViewById(R.id.forgot_password_prompt), login.getString(R.string.reset_here));
        // The reset link's dialog is taken to be the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("carol@appserver.example");
        dialog.findViewById(R.id.reset).performClick();
        // Polls until the code field is present in the page.
        AppRun.waitFor(() -> login.findViewById(R.id.enter_code));
        Store.User carol = store().userByEmail("carol@appserver.example");
        // The code is the token the store holds for that user, read under its lock, so no email is
        // needed.
        synchronized (store()) {
            type(login, R.id.enter_code, carol.resetToken);
        }
        tap(login, "Next");
        AppRun.waitFor(() -> login.findViewById(R.id.enter_new_password));
        type(login, R.id.enter_new_password, "carol999");
        type(login, R.id.confirm_new_password, "carol999");
        tap(login, "Done");
        // The page finishing is what marks the reset as done before the stored password is
        // checked.
        AppRun.waitFor(login::isFinishing);
        synchronized (store()) {
            assertEquals("carol999", carol.password);
        }
    }
}
