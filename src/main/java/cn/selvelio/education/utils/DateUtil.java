package cn.selvelio.education.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for the sign-in screen, shown as "yyyy年MM月dd日".
 */
public class DateUtil {
    private static final String DAY_PATTERN = "yyyy年MM月dd日";

    public static String getTime(Date date) {
        return new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).format(date);
    }

    /** Parses the text in the pattern; today when it does not match. */
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /** The date moved by the given number of days. */
    public static Calendar dataFormat(int days, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar;
    }

    /** Rewrites a date from one pattern into another, e.g. "2024年03月05日" into "2024-03-05". */
    public static String changeDateStyle(String text, String fromPattern, String toPattern) {
        return new SimpleDateFormat(toPattern, Locale.CHINA).format(stringToDate(text, fromPattern));
    }
}
