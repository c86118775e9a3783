package net.dravevan.common.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Formats epoch seconds for display. The timezone offset is the browser's offset from UTC in
 * milliseconds, as Vaadin's WebBrowser reports it.
 */
public final class TimeUtils {

    private static final String DEFAULT_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String epochSecondsToDateTimeString(final long epochSeconds, final int timezoneOffset) {
        return epochSecondsToDateTimeString(epochSeconds, timezoneOffset, DEFAULT_DATE_TIME_PATTERN);
    }

    public static String epochSecondsToDateTimeString(final long epochSeconds, final int timezoneOffset, final String pattern) {
        return Instant.ofEpochSecond(epochSeconds)
                .atOffset(ZoneOffset.ofTotalSeconds(timezoneOffset / 1000))
                .format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    public static String epochSecondsToDateString(final long epochSeconds, final int timezoneOffset, final String pattern) {
        return epochSecondsToDateTimeString(epochSeconds, timezoneOffset, pattern);
    }

    /**
     * @return epoch seconds of the first of January of the current year, 00:00 UTC
     */
    public static long getStartOfThisYear() {
        return LocalDate.now(ZoneOffset.UTC).withDayOfYear(1).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
    }

    private TimeUtils() {
    }
}
