/*
 * Formats backup epoch-second timestamps, shifted by the time zone offset, into a caption. It
 * shows the creation time with the weekday when lastValidTime is null, and otherwise a range
 * "lastValidTime - createTime" without weekdays.
 */
package net.dravevan._new.ui.utils;

import lombok.NonNull;

import net.dravevan.common.utils.TimeUtils;

public final class BackupCaptionResolver {

    public static String getCaption(@NonNull Long createTime, Long lastValidTime, int timeZoneOffset) {
        if (lastValidTime == null) {
            return TimeUtils.epochSecondsToDateTimeString(createTime, timeZoneOffset, "EEE, d MMM yyyy, hh:mm a");
        }

        return TimeUtils.epochSecondsToDateTimeString(lastValidTime, timeZoneOffset, "d MMM yyyy, hh:mm a")
                + " - " + TimeUtils.epochSecondsToDateTimeString(createTime, timeZoneOffset, "d MMM yyyy, hh:mm a");
    }
}
