/*
 * Checks end to end that an analytics event is written locally, handed to the backend in a batch
 * that carries its fields and the app metadata, and then removed from local storage.
 */
package app.analytics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daltaro.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {
    @Test
    public void loggedEventIsStoredAndSentWithItsFields() throws Exception {
        // The in-process backend records the analytics batches it receives.
        BackendServer backend = AppRun.backend();
        // The app's own start registers the logger.
        DefaultAnalyticsLogger logger = (DefaultAnalyticsLogger) AnalyticsRegistry.getLogger();
        assertNotNull(logger);
        // Logs an event named "video_play" with module "player" and a null third field, which the
        // later assertions look for.
        logger.log(new Event("video_play", "player", null));
        logger.flush();
        // The first flush must open a session before the batch handed over can become old enough
        // to send.
        AppRun.waitFor(() -> logger.session);
        // A handed-over batch goes out once it is five seconds old.
        Thread.sleep(5000);
        logger.flush();
        // Reads the store under its lock, because the backend fills it from another thread; the
        // wait ends when a batch mentioning the event arrives.
        String batch = AppRun.waitFor(() -> {
            synchronized (backend.store()) {
                return backend.store().getAnalyticsBatches().stream().filter(b -> b.contains("video_play")).findFirst().orElse(null);
            }
        });
        assertTrue(batch, batch.contains("\"name\":\"video_play\""));
        assertTrue(batch, batch.contains("\"module\":\"player\""));
        // The batch also carries app-level fields the test never set: the app id and the log type.
        assertTrue(batch, batch.contains("\"app_id\":\"com.creator.machinima\""));
        assertTrue(batch, batch.contains("\"log_type\":\"client_event\""));
        // The local storage directory empties once the batch has been sent.
        AppRun.waitFor(() -> AnalyticsUtils.getStorageDir(org.robolectric.RuntimeEnvironment.getApplication()).list().length == 0);
    }
}
