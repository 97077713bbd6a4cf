package app.analytics;

import android.os.Handler;
import android.os.Message;

class LoggerHandler extends Handler {
    final DefaultAnalyticsLogger logger;

    LoggerHandler(DefaultAnalyticsLogger logger) {
        this.logger = logger;
    }

    // Message 1 triggers the scheduled flush; message 2 sends the batch and checks the session.
    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            this.logger.handleFlushMessage();
        } else if (message.what == 2) {
            // The send task is queued before the session check, so the batch goes out before the
            // session is checked.
            this.logger.enqueue(new BatchSendTask(this.logger));
            this.logger.enqueue(new SessionCheckTask(this.logger));
        }
    }
}
