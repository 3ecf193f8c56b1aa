/*
 * Compares a date with the current clock, and formats a date in the device's time zone.
 */
package qnsdk.internal.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** Negative for a date after now, 0 for now, positive for a date before it. */
    public static int compareWithNow(Date date) {
        return Long.compare(System.currentTimeMillis(), date.getTime());
    }

    public static String format(Date date) {
        // A new formatter per call means no SimpleDateFormat instance, which isn't thread-safe, is
        // shared between threads; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
