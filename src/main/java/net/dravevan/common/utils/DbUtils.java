package net.dravevan.common.utils;

/**
 * Helpers for database queries.
 */
public final class DbUtils {

    /**
     * Turns a user's search text into the pattern matched against upper-cased columns with LIKE:
     * upper-cased and wrapped in '%', so it matches anywhere in the value.
     */
    public static String toSearchString(final String searchText) {
        return "%" + searchText.toUpperCase() + "%";
    }

    private DbUtils() {
    }
}
