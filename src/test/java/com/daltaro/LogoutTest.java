/*
 * Checks that logging out from settings clears the sign-in state. A saved email and password let
 * the launcher sign in on start. The test then walks home, profile and settings and taps Log Out.
 * Afterwards the model must be signed out, every stored credential null, auto-login off and the
 * button gone.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.creator.machinima.R;
import com.daltaro.model.Model;
import com.daltaro.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Test
    public void logoutFromSettingsClearsTheStoredAccount() throws Exception {
        UserPreferences prefs = AppToolkit.getInstance().getPreferences();
        User saved = new User();
        saved.setEmail("alice@appserver.example");
        prefs.setUser(saved);
        prefs.setPassword("alice123");
        // The credentials are saved before launch, so the start-up sign-in uses them.
        Activity home = AppRun.open(AppRun.launch(new Intent(Intent.ACTION_MAIN)));
        // The name is never written to the preferences, so it can only come from the signed-in
        // user's record.
        assertEquals("Alice", Model.getInstance().getUser().getName());

        shadowOf(home).getNextStartedActivity(); // the first-run welcome
        home.findViewById(R.id.tb_profile).performClick();
        Activity profile = AppRun.open(shadowOf(home).getNextStartedActivity());
        profile.findViewById(R.id.tb_settings).performClick();
        Activity settings = AppRun.open(shadowOf(profile).getNextStartedActivity());
        View root = settings.getWindow().getDecorView();
        AppRun.findText(root, "Log Out").performClick();

        assertFalse(Model.getInstance().isLoggedIn());
        assertNull(prefs.getEmail());
        assertNull(prefs.getPassword());
        assertNull(prefs.getToken());
        assertFalse(prefs.getAutoLogin());
        // The same root is searched again, so the button must no longer be visible on the settings
        // screen itself.
        assertNull(AppRun.findText(root, "Log Out"));
    }
}
