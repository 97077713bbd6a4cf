/*
 * Holds one process-wide EventLogger; getLogger returns null until setLogger has been called.
 */
package app.analytics;

public class AnalyticsRegistry {
    private static EventLogger logger;

    public static EventLogger getLogger() {
        return logger;
    }

    public static void setLogger(EventLogger logger) {
        AnalyticsRegistry.logger = logger;
    }
}
