package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times given in seconds since the epoch.
 */
public class TimeUtil {

    /**
     * This zone's offset from UTC in hours, e.g. "8" or "-5.5".
     */
    public static String getTimeDiff() {
        float hours = java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
        return hours == (int) hours ? String.valueOf((int) hours) : String.valueOf(hours);
    }

    public static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
