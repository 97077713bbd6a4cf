/*
 * Checks that with the template's forceRegistration flag set, a signed-out start skips home and
 * launches the modern login screen, which shows its sign-up prompt.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.daltaro.activities.ModernLoginAndRegistrationPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Template;

@RunWith(RobolectricTestRunner.class)
public class ForcedRegistrationTest {
    @Test
    public void templateForcingRegistrationSendsALoggedOutUserToTheLoginFlow() throws Exception {
        // A static flag, set before launch so the start reads it.
        Template.forceRegistration = true;
        Intent next = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(ModernLoginAndRegistrationPage.class.getName(), next.getComponent().getClassName());
        Activity login = AppRun.open(next);
        String text = AppRun.visibleText(login.getWindow().getDecorView());
        assertTrue(text, text.contains("Sign up to post and vote"));
    }
}
