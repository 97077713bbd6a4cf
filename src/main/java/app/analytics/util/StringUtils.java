/*
 * Wraps String.format with the locale pinned to US, so the output doesn't depend on the device
 * language.
 */
package app.analytics.util;

import java.util.Locale;

public class StringUtils {
    // Formats with a fixed locale, so numbers always use a dot as decimal separator.
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
