// Replacement for the haibin CalendarView library, written from the project's callers: day arithmetic.
package com.haibin.calendarview;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class CalendarUtil {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private CalendarUtil() {
    }

    /** The day after, without schemes. */
    public static Calendar getNextCalendar(Calendar calendar) {
        return fromEpochDay(epochDay(calendar) + 1);
    }

    /** The day before, without schemes. */
    public static Calendar getPreCalendar(Calendar calendar) {
        return fromEpochDay(epochDay(calendar) - 1);
    }

    /** Days since 1970-01-01 in the proleptic Gregorian calendar; out-of-range fields roll over. */
    static long epochDay(Calendar c) {
        GregorianCalendar g = utc();
        g.clear();
        g.set(c.getYear(), c.getMonth() - 1, c.getDay());
        return Math.floorDiv(g.getTimeInMillis(), DAY_MS);
    }

    private static Calendar fromEpochDay(long day) {
        GregorianCalendar g = utc();
        g.setTimeInMillis(day * DAY_MS);
        Calendar c = new Calendar();
        c.setYear(g.get(java.util.Calendar.YEAR));
        c.setMonth(g.get(java.util.Calendar.MONTH) + 1);
        c.setDay(g.get(java.util.Calendar.DAY_OF_MONTH));
        return c;
    }

    private static GregorianCalendar utc() {
        GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        g.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
        return g;
    }
}
