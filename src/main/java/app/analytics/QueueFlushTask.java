/*
 * Drains the logger's task queue, running each task in order, then saves and uploads the pending
 * low-latency session if it is old enough.
 */
package app.analytics;

import app.logging.Logger;

import java.io.File;
import java.io.IOException;

class QueueFlushTask implements Runnable {
    final DefaultAnalyticsLogger logger;

    QueueFlushTask(DefaultAnalyticsLogger logger) {
        this.logger = logger;
    }

    // Stores and uploads the pending session once it is at least 5 seconds old.
    private void sendLowLatencySession() {
        File batch = null;
        // E.g. a session timed at 10000 ms goes out once the clock reaches 15000.
        if (this.logger.session != null && System.currentTimeMillis() >= this.logger.session.getTime() + 5000) {
            Logger.debug("DefaultAnalyticsLogger", "Sending low-latency session");
            try {
                batch = this.logger.storage.save(this.logger.session);
                // Cleared only after a successful save, so after an IOException the session stays
                // and is retried on the next run.
                this.logger.session = null;
            } catch (IOException e) {
                Logger.debug("DefaultAnalyticsLogger", "Unable to store batch", e);
            }
            if (batch != null) {
                this.logger.uploader.upload(batch);
            }
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        this.logger.scheduled.set(false);
        while (!this.logger.queue.isEmpty()) {
            this.logger.queue.remove().run();
        }
        sendLowLatencySession();
    }
}
