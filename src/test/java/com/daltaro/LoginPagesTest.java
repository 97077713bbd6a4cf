/*
 * Drives the newer login page. The legal links must open the web page, and Back and the toolbar's
 * navigation button must step back through sign-up and email login until the page finishes.
 * LoginUi's RealBack shadow is applied to this class.
 */
package com.daltaro;

import static com.daltaro.LoginUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.activities.WebViewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginUi.RealBack.class)
public class LoginPagesTest {
    @Test
    public void termsAndPrivacyOpenInTheWebPage() throws Exception {
        Activity login = loginFromHome();
        TextView legal = login.findViewById(R.id.legal_text);
        // Terms of Service must open the web page with non-empty inline HTML, and Privacy Policy
        // with a URL under the backend's base address.
        tapLink(legal, "Terms of Service");
        Intent terms = started(WebViewPage.class);
        assertTrue(terms.getStringExtra("html"), terms.getStringExtra("html").length() > 0);
        tapLink(legal, "Privacy Policy");
        assertEquals(backend.BackendServer.BASE + "/privacy", started(WebViewPage.class).getStringExtra("url"));
    }

    @Test
    public void backAndCancelWalkOutOfTheSteps() throws Exception {
        Activity login = loginFromHome();
        tap(login, "Sign up with Email");
        login.onBackPressed();
        AppRun.waitFor(() -> true);
        assertTrue(screen(login), screen(login).startsWith("Log In\nSign up to post and vote"));
        tap(login, "Log In");
        assertTrue(screen(login), screen(login).contains("Sign in with your email"));
        navigation(login).performClick();
        AppRun.waitFor(() -> true);
        // The first navigation tap goes from email login back to the list of sign-up choices
        // without finishing the page. The second tap, from that top step, finishes it.
        assertTrue(screen(login), screen(login).contains("Sign up with Twitter"));
        assertFalse(login.isFinishing());
        navigation(login).performClick();
        assertTrue(login.isFinishing());
    }

    /**
     * Returns the toolbar's first ImageButton child, used here as the navigation button, or null
     * if the toolbar has none.
     */
    static View navigation(Activity a) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        return null;
    }
}
