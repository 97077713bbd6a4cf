/*
 * Records one event in the logger and its batch, then decides between sending the batch now and
 * re-arming the delayed send message.
 */
package app.analytics;

import app.logging.Logger;

class EventLogTask implements Runnable {
    final DefaultAnalyticsLogger logger;

    private Event event;

    EventLogTask(DefaultAnalyticsLogger logger, Event event) {
        this.logger = logger;
        this.event = event;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.logger.addEvent(event);
        Logger.debug("DefaultAnalyticsLogger", "New event %s.", event);
        this.logger.batch.log(event);
        // Cancelling first keeps a single pending delayed send, so each new event pushes the
        // 15-second timer back.
        this.logger.handler.removeMessages(2);
        // Send at once when the batch holds 50 events, otherwise retry in 15 seconds.
        if (this.logger.batch.getEvents().size() >= 50) {
            this.logger.sendBatch();
        } else {
            this.logger.handler.sendEmptyMessageDelayed(2, 15000);
        }
    }
}
