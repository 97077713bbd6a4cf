/*
 * Checks the session state, then sends pending batches, but only while the network is connected
 * and no upload is already running.
 */
package app.analytics;

import app.analytics.util.net.NetworkState;

class SessionCheckTask implements Runnable {
    final DefaultAnalyticsLogger logger;

    SessionCheckTask(DefaultAnalyticsLogger logger) {
        this.logger = logger;
    }

    @Override
    public void run() {
        this.logger.checkSession();
        if (NetworkState.getInstance().isConnected() && !this.logger.uploader.isUploading()) {
            this.logger.sendPending();
        }
    }
}
