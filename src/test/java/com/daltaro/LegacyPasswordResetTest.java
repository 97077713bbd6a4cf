/*
 * Uses the older dialog flow for a forgotten password. Carol requests a reset, resends it, enters
 * the reset token read from the store and sets a new password. She must end up signed in, with the
 * stored password changed.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.Template;

@RunWith(RobolectricTestRunner.class)
public class LegacyPasswordResetTest {
    @Test
    public void forgotPasswordThenResendThenCodeThenNewPassword() throws Exception {
        Template.modernLogin = false;
        loginFromHome();
        tapLink((TextView) find(dialog(), "Already registered? Log in here"), "Log in here");
        tapLink((TextView) find(dialog(), "Forgot your password? Reset it here"), "Reset it here");
        field(dialog(), "Email Address").setText("carol@appserver.example");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Carol's record is kept so that her reset token and password can be read later, each time
        // under the store's lock.
        Store.User carol = store().userByEmail("carol@appserver.example");
        // The code field appearing shows that the reset request was answered.
        AppRun.waitFor(() -> field(dialog(), "Enter Code"));
        assertTrue(AppRun.visibleText(dialog()).contains("We sent you an email with a reset link."));
        // Resend asks for a new code.
        tap(dialog(), "Resend Email");
        AppRun.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.email_sent).equals(ShadowToast.getTextOfLatestToast()));
        EditText code = field(dialog(), "Enter Code");
        synchronized (store()) {
            // The token is read after Resend, so it is whatever the store holds once the new code
            // was sent.
            code.setText(carol.resetToken);
        }
        // The code is submitted through the keyboard's Done action rather than through a button.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.waitFor(() -> field(dialog(), "New Password").isShown());
        field(dialog(), "New Password").setText("carol777");
        field(dialog(), "Confirm Password").setText("carol777");
        tap(dialog(), "Update");
        AppRun.waitFor(() -> Model.getInstance().isLoggedIn());
        synchronized (store()) {
            assertEquals("carol777", carol.password);
        }
    }
}
