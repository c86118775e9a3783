/*
 * Builds a display caption for a backup from its epoch-second timestamps: a single creation time,
 * or a range from last valid time to creation time, each formatted with the given time zone
 * offset.
 */
package net.dravevan._new.ui.view.config_search;

import lombok.NonNull;

import net.dravevan.common.utils.TimeUtils;
import net.dravevan.data.schema.backup.BackupEntity;

final class BackupCaptionResolver {

    static String getCaption(@NonNull final BackupEntity backup, final int timeZoneOffset) {
        // With no last valid time, only the creation time is shown, with a weekday prefix; the
        // range form drops the weekday to keep both ends shorter.
        if (backup.getLastValidTime() == null) {
            return TimeUtils.epochSecondsToDateTimeString(
                    backup.getCreateTime(),
                    timeZoneOffset,
                    "EEE, d MMM yyyy, hh:mm a"
            );
        }

        // range from last valid time to creation time
        return TimeUtils.epochSecondsToDateTimeString(
                backup.getLastValidTime(),
                timeZoneOffset,
                "d MMM yyyy, hh:mm a"
        ) + " - " + TimeUtils.epochSecondsToDateTimeString(
                backup.getCreateTime(),
                timeZoneOffset,
                "d MMM yyyy, hh:mm a"
        );
    }
}
