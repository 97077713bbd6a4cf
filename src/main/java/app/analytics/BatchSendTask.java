/*
 * Runnable that sends the logger's current batch; LoggerHandler enqueues it on message 2.
 */
package app.analytics;

class BatchSendTask implements Runnable {
    final DefaultAnalyticsLogger logger;

    BatchSendTask(DefaultAnalyticsLogger logger) {
        this.logger = logger;
    }

    @Override
    public void run() {
        this.logger.sendBatch();
    }
}
