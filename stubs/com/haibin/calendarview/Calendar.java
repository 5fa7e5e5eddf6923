// Replacement for the haibin CalendarView library, written from the project's callers: a calendar day and its marks.
package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A day (month 1-12) with the schemes (marks) that a calendar view draws on it. */
public final class Calendar {
    private int year, month, day;
    private List<Scheme> schemes;

    public int getYear() { return year; }

    public void setYear(int year) { this.year = year; }

    public int getMonth() { return month; }

    public void setMonth(int month) { this.month = month; }

    public int getDay() { return day; }

    public void setDay(int day) { this.day = day; }

    /** The marks of this day, or null when it has none. */
    public List<Scheme> getSchemes() { return schemes; }

    public void addScheme(int type, int color, String scheme, String other) {
        if (schemes == null) schemes = new ArrayList<>();
        schemes.add(new Scheme(type, color, scheme, other));
    }

    /** Days from other to this day: positive when this day is later. */
    public int differ(Calendar other) {
        return (int) (CalendarUtil.epochDay(this) - CalendarUtil.epochDay(other));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) return false;
        Calendar c = (Calendar) o;
        return year == c.year && month == c.month && day == c.day;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }

    /** yyyyMMdd, the key the project keys its scheme maps by. */
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%04d%02d%02d", year, month, day);
    }

    /** One mark: its type, colour, text, and a second text. */
    public static final class Scheme {
        private final int type, color;
        private final String scheme, other;

        public Scheme(int type, int color, String scheme, String other) {
            this.type = type;
            this.color = color;
            this.scheme = scheme;
            this.other = other;
        }

        public int getType() { return type; }

        public String getScheme() { return scheme; }

        public String getOther() { return other; }
    }
}
