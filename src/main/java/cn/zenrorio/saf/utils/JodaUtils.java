package cn.zenrorio.saf.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing, formatting and arithmetic helpers (SimpleDateFormat based, default time zone).
 */
public class JodaUtils {

    public static final String DEFAULT_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";

    /**
     * The order must start with Sunday, because getWeek indexes this array from Calendar.SUNDAY.
     */
    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private JodaUtils() {
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", falling back to "yyyy-MM-dd".
     *
     * @return the date, or null when the text is blank or matches neither pattern
     */
    public static Date parseDate(String text) {
        Date date = parseDate(text, DEFAULT_DATETIME_PATTERN);
        // The datetime pattern must be tried first. Parse ignores trailing text, so the date
        // pattern would accept a full datetime and drop its time. Date-only text fails the first
        // pattern and parses as midnight.
        return date != null ? date : parseDate(text, DEFAULT_DATE_PATTERN);
    }

    /**
     * Parses text with the SimpleDateFormat pattern.
     *
     * @return the date, or null when the text is blank or does not match
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null || text.trim().length() == 0 || pattern == null) {
            return null;
        }
        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe. It is
            // lenient, so an out-of-range day such as a 30th of February rolls into March instead
            // of failing.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
        } catch (ParseException e) {
            return null;
        } catch (IllegalArgumentException e) {
            // invalid pattern
            return null;
        }
    }

    /**
     * @return date shifted by the given number of hours (negative allowed), or null for a null date
     */
    public static Date addHour(Date date, int hours) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Hours carry across days: 23:00 plus 2 gives 01:00 of the next day. The default time zone
        // applies.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    /**
     * @return date formatted with the SimpleDateFormat pattern, or "" for a null date
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A null pattern means DEFAULT_DATETIME_PATTERN.
        return new SimpleDateFormat(pattern == null ? DEFAULT_DATETIME_PATTERN : pattern, Locale.CHINA).format(date);
    }

    /**
     * @return date as "yyyy-MM-dd", or "" for a null date
     */
    public static String formatDate(Date date) {
        return format(date, DEFAULT_DATE_PATTERN);
    }

    /**
     * Gregorian leap year rule.
     */
    public static boolean isLeapYear(int year) {
        // 2024 is a leap year, 1900 is not (divisible by 100), and 2000 is (divisible by 400).
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * @return the Chinese weekday name of the date ("星期一" ... "星期日"), or "" for a null date
     */
    public static String getWeek(Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives an index
        // of 0 to 6.
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }
}
