/*
 * Sends one stored batch file as the body of a JSON POST to a fixed address and deletes the file
 * only when the server answers with a 2xx status. Rejected or failed batches therefore stay on
 * disk for the next pass. The uploading flag stays raised for the whole of each call.
 */
package app.analytics;

import app.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Posts stored batch files to the collector address; a file is deleted once the collector accepts it.
 */
class BatchUploader {
    private final String address;
    /**
     * Volatile, so a thread other than the one uploading sees each change at once.
     */
    private volatile boolean uploading;

    BatchUploader(String address) {
        this.address = address;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void upload(File batch) {
        uploading = true;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                // The whole file is read into memory and sent in one write.
                out.write(Files.readAllBytes(batch.toPath()));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // Integer division picks the status class: 204 / 100 is 2, so any 2xx counts as
            // accepted, while 3xx, 4xx and 5xx keep the file.
            if (code / 100 == 2 && !batch.delete()) {
                Logger.debug("DefaultAnalyticsLogger", "File %s was not deleted", batch);
            }
        } catch (IOException e) {
            Logger.debug("DefaultAnalyticsLogger", "Upload of %s failed: %s", batch, e);
        } finally {
            // Cleared in finally, so the flag drops even when opening the connection or reading
            // the file throws.
            uploading = false;
        }
    }
}
