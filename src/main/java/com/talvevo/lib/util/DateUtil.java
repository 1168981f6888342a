/*
 * Formats and parses with a new SimpleDateFormat on each call, in the default locale and time
 * zone, and many public methods are aliases that delegate to formatDate, formatNow, parseDate or
 * parseCalendar. Day arithmetic goes through startOfDay, which moves both sides to midnight before
 * they are subtracted. parseDate returns null on text that does not match, and methods that
 * dereference its result directly, such as compareTime, isAfter and getDatesBetween, throw
 * NullPointerException on such text.
 */
package com.talvevo.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates travel as "yyyy-MM-dd HH:mm:ss" (the server's "T" separator is taken as a space) and
 * days as "yyyy-MM-dd".
 */
public class DateUtil {
    /**
     * Patterns that every method taking a pattern also accepts.
     */
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";

    public static String formatDate(Date date, String pattern) {
        // A fresh formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date) {
        return formatDate(date, DATE_TIME);
    }

    public static String format(Date date) {
        return formatDate(date, DATE_TIME);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, DATE_TIME);
    }

    /**
     * Formats the calendar's instant in the default time zone, not in the calendar's own zone.
     */
    public static String format(Calendar calendar, String pattern) {
        return formatDate(calendar.getTime(), pattern);
    }

    public static String format(Calendar calendar) {
        return format(calendar, DATE_TIME);
    }

    public static String formatCalendar(Calendar calendar, String pattern) {
        return format(calendar, pattern);
    }

    public static String formatDateTime(Calendar calendar) {
        return format(calendar, DATE_TIME);
    }

    /**
     * The current time in the given pattern.
     */
    public static String formatNow(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static String format(String pattern) {
        return formatNow(pattern);
    }

    public static String now(String pattern) {
        return formatNow(pattern);
    }

    public static String getCurrentTime(String pattern) {
        return formatNow(pattern);
    }

    public static String formatCurrentTime(String pattern) {
        return formatNow(pattern);
    }

    public static String formatCurrentDate(String pattern) {
        return formatNow(pattern);
    }

    /**
     * Null when the text does not match the pattern.
     */
    public static Date parseDate(String date, String pattern) {
        try {
            // Lenient by default, so out-of-range fields roll over, and parse reads from the start
            // and ignores trailing text, so a date-time parsed with DATE keeps only the day.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date parseDate(String date) {
        // Every "T" becomes a space, so a server value with T between day and time matches
        // DATE_TIME.
        return parseDate(date.replace("T", " "), DATE_TIME);
    }

    public static Date parse(String date, String pattern) {
        return parseDate(date, pattern);
    }

    public static Calendar parseCalendar(String date, String pattern) {
        // A mismatch gives null here too, instead of a Calendar.
        Date d = parseDate(date, pattern);
        if (d == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar;
    }

    public static Calendar parseCalendar(String date) {
        return parseCalendar(date.replace("T", " "), DATE_TIME);
    }

    /**
     * Milliseconds from start to end (positive when end is later); pattern null means
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static long compareTime(String start, String end, String pattern) {
        if (pattern == null) {
            pattern = DATE_TIME;
        }
        // When either string fails to parse, parseDate returns null and this line throws
        // NullPointerException.
        return parseDate(end, pattern).getTime() - parseDate(start, pattern).getTime();
    }

    public static long compareTime(String start, String end) {
        return compareTime(start, end, null);
    }

    /**
     * Hours from start to end ("yyyy-MM-dd HH:mm:ss"), to one decimal.
     */
    public static float getTimeDifference(String start, String end) {
        // 360000 ms is a tenth of an hour: round to whole tenths, then divide by 10. Example:
        // 9000000 ms gives 25 tenths, so 2.5; 5400000 ms gives 15, so 1.5.
        return Math.round(compareTime(start, end) / 360000f) / 10f;
    }

    /**
     * Days from the given day ("yyyy-M-d" or "yyyy-MM-dd") up to today: 0 today, negative for a
     * future day.
     */
    public static int daysBeforeToday(String date) {
        // The lenient "yyyy-M-d" also reads two-digit months and days, so both spellings parse.
        Calendar day = startOfDay(parseDate(date, "yyyy-M-d"));
        Calendar today = startOfDay(new Date());
        // 86400000 ms is one day, and rounding absorbs a 23- or 25-hour day across a
        // daylight-saving change. Example: yesterday gives 1, tomorrow -1.
        return Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000f);
    }

    /**
     * Compares the given day with today: negative before, 0 today, positive after.
     */
    public static int compareToNow(String date) {
        // Negating daysBeforeToday makes a future day positive; signum then reduces the count to
        // -1, 0 or 1.
        return Integer.signum(-daysBeforeToday(date));
    }

    /**
     * Whether day a ("yyyy-MM-dd") is after day b.
     */
    public static boolean isAfter(String a, String b) {
        // Both days are parsed at midnight, so the same day gives false.
        return parseDate(a, DATE).after(parseDate(b, DATE));
    }

    public static boolean isNotBefore(String a, String b) {
        // True when a is the same day as b or later.
        return !parseDate(a, DATE).before(parseDate(b, DATE));
    }

    /**
     * Every day from start to end, both included, as "yyyy-MM-dd".
     */
    public static List<String> getDatesBetween(String start, String end) {
        List<String> dates = new ArrayList<String>();
        // Walks forward one day at a time from start, so start after end gives an empty list, and
        // start to two days later gives three entries.
        Calendar calendar = parseCalendar(start, DATE);
        Date last = parseDate(end, DATE);
        while (!calendar.getTime().after(last)) {
            dates.add(format(calendar, DATE));
            calendar.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * Calendar.DAY_OF_WEEK of a "yyyy-MM-dd" day.
     */
    public static int getDayOfWeek(String date) {
        // From Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
        return parseCalendar(date, DATE).get(Calendar.DAY_OF_WEEK);
    }

    /**
     * A span of milliseconds as hours and minutes, e.g. "8小时30分钟".
     */
    public static String formatDuration(long millis) {
        // Whole minutes only, so seconds are dropped, and hours are not capped at 24. Example:
        // 30600000 ms is 510 minutes, so 8 hours and 30 minutes.
        long minutes = millis / 60000;
        return String.format(Locale.getDefault(), "%d小时%d分钟", minutes / 60, minutes % 60);
    }

    /**
     * A message time for lists: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd" this year and
     * "yyyy-MM-dd" before.
     */
    public static String formatTime(long millis) {
        Date date = new Date(millis);
        Calendar time = startOfDay(date);
        Calendar today = startOfDay(new Date());
        // Whole days between the two midnights, rounded as in daysBeforeToday; a future time gives
        // a negative count and falls through to the year check.
        long days = Math.round((today.getTimeInMillis() - time.getTimeInMillis()) / 86400000f);
        if (days == 0) {
            return formatDate(date, "HH:mm");
        } else if (days == 1) {
            return "昨天 " + formatDate(date, "HH:mm");
        } else if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return formatDate(date, "MM-dd");
        }
        return formatDate(date, DATE);
    }

    /**
     * Midnight of the date's day in the default time zone; the Date passed in is not changed.
     */
    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
