/*
 * Checks the app's session tracking by running the splash screen into home, sending home to the
 * background and bringing it back, and reading the pings the backend store has recorded. ping
 * reads the store while holding its monitor and returns the first ping for an event, or null, so
 * AppRun.waitFor can poll until that ping exists.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daltaro.activities.SplashPage;
import com.daltaro.activities.TopNavHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private static Store.TrackingPing ping(String event) {
        Store store = AppRun.backend().store();
        synchronized (store) {
            return store.getTrackingPings().stream().filter(p -> p.getEvent().equals(event)).findFirst().orElse(null);
        }
    }

    @Test
    public void leavingTheAppPingsStopWithItsTimeAndComingBackPingsStartInANewSession() throws Exception {
        // The backend is obtained before the splash screen is built, so it already exists when the
        // splash makes its first requests.
        AppRun.backend();
        ActivityController<SplashPage> splash =
                Robolectric.buildActivity(SplashPage.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent next = AppRun.waitFor(() -> shadowOf(splash.get()).getNextStartedActivity());
        ActivityController<TopNavHomeActivity> home =
                Robolectric.buildActivity(TopNavHomeActivity.class, next).setup();
        splash.pause().stop().destroy();
        Store.TrackingPing init = AppRun.waitFor(() -> ping("init"));
        // Launching records an init ping but no start ping; start is expected only when the app
        // returns from the background.
        assertEquals(null, ping("start"));

        // Sleeping makes the session last at least 50 ms, which the session_time check below
        // relies on: the stop ping must report 50 or more.
        Thread.sleep(50);
        home.pause().stop();
        Store.TrackingPing stop = AppRun.waitFor(() -> ping("stop"));
        // Stopping ends the session opened at launch, so the stop ping carries init's session id.
        assertEquals(init.sessionId, stop.sessionId);
        assertTrue(stop.getValues().toString(), Integer.parseInt(stop.getValues().get("session_time")) >= 50);

        home.restart().resume();
        Store.TrackingPing start = AppRun.waitFor(() -> ping("start"));
        // Coming back after a stop opens a new session, so the start ping's id differs from
        // init's.
        assertNotEquals(init.sessionId, start.sessionId);
    }
}
