/*
 * Forces a template failure before the splash screen starts and checks the outcome. Exactly one
 * alert must appear with a fixed message, and its OK button must finish the splash screen without
 * starting any other screen.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.daltaro.activities.SplashPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Template;

@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {
    @Test
    public void templateErrorShowsOneAlertWhoseOkClosesTheApp() throws Exception {
        // The backend is started before the error value is set, and the splash screen is built
        // only after that, so the setting is already in place when the splash starts.
        AppRun.backend();
        Template.templateError = 6000;
        SplashPage splash = Robolectric.buildActivity(SplashPage.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AlertDialog alert = AppRun.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        // Exactly one dialog may be shown, so a second alert for the same failure fails the test
        // here.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Something went wrong", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(splash::isFinishing));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
