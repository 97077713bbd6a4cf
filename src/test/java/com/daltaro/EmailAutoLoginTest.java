/*
 * Checks that a saved e-mail account with its password signs in while the app starts. Launching
 * goes straight to the top-nav home, the model holds the account's user, and the backend logged a
 * login request for that user. The test then opens home, taps the Following tab, and waits until
 * the followed creator's posts show.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.daltaro.activities.TopNavHomeActivity;
import com.daltaro.model.Model;
import com.daltaro.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class EmailAutoLoginTest {
    @Test
    public void savedEmailAccountSignsInOnStartAndHomeShowsTheFollowedFeed() throws Exception {
        UserPreferences prefs = AppToolkit.getInstance().getPreferences();
        User saved = new User();
        saved.setEmail("alice@appserver.example");
        // The user and password are saved before launch, so the start can sign in without any
        // form.
        prefs.setUser(saved);
        prefs.setPassword("alice123");

        Intent next = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(TopNavHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Alice", Model.getInstance().getUser().getName());
        Store store = AppRun.backend().store();
        // Reads the request log under the store's lock; findFirst().get() fails the test if no
        // login request reached the backend.
        synchronized (store) {
            Store.LoggedRequest login = store.getRequests().stream()
                    .filter(r -> r.getPath().equals("/api/login")).findFirst().get();
            assertEquals(store.userByEmail("alice@appserver.example").id, login.getUserId());
        }
        // The Following tab holds the posts of the people Alice follows (the creator's).
        Activity home = AppRun.open(next);
        AppRun.findText(home.getWindow().getDecorView(), "Following").performClick();
        // Polls until one followed post and its creator's name show, then checks a second post
        // against that same text; on failure the assert message is the whole shown text.
        String text = AppRun.waitFor(() -> {
            String shown = AppRun.visibleText(home.getWindow().getDecorView());
            return shown.contains("Cats or dogs? #poll\nCreator") ? shown : null;
        });
        assertTrue(text, text.contains("Studio #photo\nCreator"));
    }
}
