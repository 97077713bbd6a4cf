/*
 * Runnable that makes the logger drain its queued tasks via processQueue.
 */
package app.analytics;

class FlushTask implements Runnable {
    final DefaultAnalyticsLogger logger;

    FlushTask(DefaultAnalyticsLogger logger) {
        this.logger = logger;
    }

    @Override
    public void run() {
        this.logger.processQueue();
    }
}
