/*
 * Launches the app from ACTION_MAIN and checks that the splash screen goes on to
 * TopNavHomeActivity, which then shows the home tab titles in order and a name served by the
 * backend.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.daltaro.activities.TopNavHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherLoadsTheTemplateAndOpensHomeWithTheBackendsData() throws Exception {
        // launch returns the intent the splash screen started, and open turns it into a running,
        // visible activity.
        Intent next = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(TopNavHomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = AppRun.open(next);
        String text = AppRun.visibleText(home.getWindow().getDecorView());
        // The template's home tabs, and people the backend stand-in suggests.
        assertTrue(text, text.contains("Following\nDiscover\nRecent"));
        assertTrue(text, text.contains("Alice"));
    }
}
