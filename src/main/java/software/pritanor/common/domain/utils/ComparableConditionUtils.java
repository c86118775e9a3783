package software.pritanor.common.domain.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Conditions over several values at once.
 */
public final class ComparableConditionUtils {

    /**
     * @return true when at least one of the values is null or empty
     */
    public static boolean isAtLeastOneEmpty(final CharSequence... values) {
        return StringUtils.isAnyEmpty(values);
    }

    private ComparableConditionUtils() {
    }
}
