/*
 * Shared helpers for analytics storage paths, second-based timestamps and batch file names.
 */
package app.analytics;

import android.content.Context;

import app.analytics.util.StringUtils;

import java.io.File;

public class AnalyticsUtils {
    public static File getStorageDir(Context context) {
        return new File(context.getFilesDir(), "analytics");
    }

    public static String formatSeconds(long millis) {
        // Millis to seconds with three decimals, e.g. 1500 gives 1.500.
        return StringUtils.format("%.3f", millis / 1000.0d);
    }

    public static String getBatchFileName(Session session) {
        // E.g. sequence 3 gives <session id>_3.batch.
        return StringUtils.format("%s_%d.batch", session.getSessionId().toString(), session.getSequence());
    }
}
