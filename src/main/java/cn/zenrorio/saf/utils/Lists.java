package cn.zenrorio.saf.utils;

import java.util.List;

/**
 * Null-safe list checks.
 */
public class Lists {

    private Lists() {
    }

    /**
     * @return true for a null or empty list
     */
    public static boolean isBlank(List<?> list) {
        // Null counts as blank, so callers need no separate null check.
        return list == null || list.isEmpty();
    }

    /**
     * @return true for a list with at least one element
     */
    public static boolean isNoBlank(List<?> list) {
        // A null list gives false.
        return !isBlank(list);
    }
}
