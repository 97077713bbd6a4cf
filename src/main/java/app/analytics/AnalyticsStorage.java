/*
 * Persists a Session as a JSON batch file in the app's analytics directory and returns the file
 * for upload. Files are named by session id and sequence, so saving the same pair again replaces
 * the earlier file.
 */
package app.analytics;

import android.content.Context;

import app.logging.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

class AnalyticsStorage {
    private final File directory;

    public AnalyticsStorage(Context context) {
        this.directory = AnalyticsUtils.getStorageDir(context);
    }

    private void ensureDirectory() {
        // A failed mkdir is only logged; save continues and FileWriter then throws.
        if (!this.directory.exists() && !this.directory.mkdir()) {
            Logger.error("AnalyticsStorage", "Unable to open analytics storage.");
        }
    }

    public File save(Session session) throws IOException {
        ensureDirectory();
        File file = new File(this.directory, AnalyticsUtils.getBatchFileName(session));
        if (file.exists() && !file.delete()) {
            Logger.debug("AnalyticsStorage", "File %s was not deleted", file);
        }
        // Stamped before serializing, so the stored time is the save time.
        session.setTime(System.currentTimeMillis());
        String data = SessionSerializer.serialize(session).toString();
        PrintWriter writer = new PrintWriter(new FileWriter(file));
        writer.write(data);
        writer.close();
        return file;
    }
}
