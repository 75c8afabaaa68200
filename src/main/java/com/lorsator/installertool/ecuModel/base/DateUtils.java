package com.lorsator.installertool.ecuModel.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date text helpers of the local screens; compact dates are "yyyyMMdd" / "yyyyMM" / "yyyyMMddHHmmss". */
public class DateUtils {

    public static String formatCalendar(Calendar calendar, String pattern) {
        return formatDate(calendar.getTime(), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe.
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Adds n days to a date written in pattern, returns it in the same pattern. */
    public static String addDays(String date, int n, String pattern) {
        return shift(date, Calendar.DAY_OF_MONTH, n, pattern);
    }

    /** Adds n months to a date written in pattern, returns it in the same pattern. */
    public static String addMonths(String date, int n, String pattern) {
        return shift(date, Calendar.MONTH, n, pattern);
    }

    /** Rewrites a compact "yyyyMMdd" date in the given pattern (e.g. "yyyy-MM-dd"). */
    public static String convertDateFormat(String compactDate, String pattern) {
        try {
            // Parsing is lenient, so day 32 rolls into the next month instead of failing. Text
            // that does not parse is returned unchanged.
            Date date = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(compactDate);
            return formatDate(date, pattern);
        } catch (ParseException e) {
            return compactDate;
        }
    }

    /** Any date-time text ("yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm", ...) to "yyyyMMddHHmmss". */
    public static String toSecondFormat(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        // Only digits are kept, then padded with zeros or cut to 14. A "yyyy/MM/dd HH:mm" text
        // gets "00" seconds, and extra digits such as milliseconds are dropped.
        StringBuilder digits = new StringBuilder(dateTime.replaceAll("[^0-9]", ""));
        while (digits.length() < 14) {
            digits.append('0');
        }
        return digits.substring(0, 14);
    }

    /** "yyyyMMddHHmmss" (or longer digit text) to "yyyy-MM-dd HH:mm". */
    public static String toMinuteFormat(String dateTime) {
        String s = toSecondFormat(dateTime);
        return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8) + " "
                + s.substring(8, 10) + ":" + s.substring(10, 12);
    }

    private static String shift(String date, int field, int n, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            // Adding months clamps the day, so day 31 plus one month into a 30-day month gives day
            // 30.
            calendar.add(field, n);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            // Unparseable input is returned as it came in.
            return date;
        }
    }
}
