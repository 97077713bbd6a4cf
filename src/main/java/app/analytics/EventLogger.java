/*
 * Contract for analytics sinks: log one event, or flush pending work.
 */
package app.analytics;

public interface EventLogger {
    void log(Event event);

    void flush();
}
