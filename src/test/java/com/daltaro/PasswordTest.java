/*
 * Checks changing the password from settings after signing in through the model. The test goes
 * home, profile, settings and then the change-password page. Saving with a mismatched confirmation
 * must show the mismatch toast at once. A wrong current password must show the invalid-password
 * toast and keep the page open. Correct values must finish the page, toast success and store the
 * new password.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.creator.machinima.R;
import com.daltaro.activities.ChangePasswordPage;
import com.daltaro.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Test
    public void changePasswordFromSettings() throws Exception {
        Activity home = AppRun.open(AppRun.launch(new Intent(Intent.ACTION_MAIN)));
        // Signs in through the model directly instead of the sign-in screens.
        Model.getInstance().login("alice@appserver.example", "alice123");
        AppRun.waitFor(() -> Model.getInstance().isLoggedIn());
        home.findViewById(R.id.tb_profile).performClick();
        Activity profile = AppRun.open(shadowOf(home).getNextStartedActivity());
        profile.findViewById(R.id.tb_settings).performClick();
        Activity settings = AppRun.open(shadowOf(profile).getNextStartedActivity());
        tap(settings, settings.getString(R.string.change_password));
        // Read with no wait of its own, right after tap returns.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePasswordPage.class.getName(), next.getComponent().getClassName());
        Activity page = AppRun.open(next);
        // A mismatched confirmation, then a wrong current password, each show the code's message.
        type(page, R.id.current_password, "alice123");
        type(page, R.id.new_password, "alice456");
        type(page, R.id.confirm_new_password, "alice457");
        tap(page, page.getString(R.string.save));
        // Checked at once with no wait, unlike the invalid-password toast below.
        assertEquals(page.getString(R.string.passwords_dont_match), ShadowToast.getTextOfLatestToast());
        type(page, R.id.current_password, "alice000");
        // The confirmation now matches the new password, so only the current password is wrong.
        type(page, R.id.confirm_new_password, "alice456");
        tap(page, page.getString(R.string.save));
        // Polled until the latest toast shows this message.
        AppRun.waitFor(() -> page.getString(R.string.invalid_password_for_existing_email).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!page.isFinishing());
        // Only the current password is corrected; the new and confirm fields keep their matching
        // values.
        type(page, R.id.current_password, "alice123");
        tap(page, page.getString(R.string.save));
        AppRun.waitFor(page::isFinishing);
        assertEquals(page.getString(R.string.password_updated), ShadowToast.getTextOfLatestToast());
        // store() comes from LoginUi's static import.
        synchronized (store()) {
            assertEquals("alice456", store().userByEmail("alice@appserver.example").password);
        }
    }
}
