package cn.zenrorio.saf.utils;

import java.util.regex.Pattern;

/**
 * String checks (blank/empty, number, mobile number).
 */
public class StringUtils {

    /** 11-digit mainland mobile number. */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /** Optional sign, digits, optional decimal part. */
    private static final Pattern NUMBER = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)$");

    private StringUtils() {
    }

    /**
     * @return true for null, "" or whitespace only
     */
    public static boolean isBlank(String str) {
        // A single String argument binds to this overload, not the varargs one.
        return isBlankChars(str);
    }

    /**
     * @return true when any argument is null or a blank CharSequence (or no argument is given)
     */
    public static boolean isBlank(Object... objects) {
        return !isNotBlank(objects);
    }

    public static boolean isNotBlank(String str) {
        return !isBlankChars(str);
    }

    /**
     * @return true when every argument is non-null and, for CharSequences, not blank; false for no argument
     */
    public static boolean isNotBlank(Object... objects) {
        if (objects == null || objects.length == 0) {
            return false;
        }
        for (Object object : objects) {
            if (object == null) {
                return false;
            }
            // Only CharSequences are checked for content. Other objects, even an empty list or 0,
            // count as not blank.
            if (object instanceof CharSequence && isBlankChars((CharSequence) object)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String str) {
        // "  " is not empty, though isBlank calls it blank.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * @return true for a decimal number such as "12", "-3" or "12.50" (surrounding spaces ignored)
     */
    public static boolean isNumber(String str) {
        // Accepts "+3", "12." and ".5". Rejects "1e3", "1,000" and a lone "-".
        return str != null && NUMBER.matcher(str.trim()).matches();
    }

    /**
     * @return true for an 11-digit mobile number starting with 1 (surrounding spaces ignored)
     */
    public static boolean checkMobile(String mobile) {
        // Only the leading 1 is fixed; the next ten characters may be any digits. "+86..." forms
        // fail.
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    private static boolean isBlankChars(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            // Character.isWhitespace is false for the no-break space U+00A0, so text made only of
            // those counts as not blank.
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
