/*
 * Read-only view of one backup found by a search. It pairs the backup's id, device and zone with
 * the search output. Both timestamps are held as epoch seconds, and the hand-written getters for
 * them return formatted text in place of Lombok's generated ones, while toString prints the raw
 * seconds.
 */
package net.dravevan._new.application.backup.projection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.infrastructure.search.SearchOutput;

@Getter
@Builder
public final class SearchAdjustedBackup {

    /**
     * SimpleDateFormat is not thread-safe, so each instance gets its own. The US locale fixes
     * English day and month names, and "hh a" gives a 12-hour clock with AM/PM.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.US);

    @NonNull
    private final Long backupId;

    @NonNull
    private final Long backupCreateTime;

    private final Long backupValidUntil;

    @NonNull
    private final Long deviceId;

    @NonNull
    private final String deviceAddress;

    @NonNull
    private final String zoneName;

    @NonNull
    private final SearchOutput searchOutput;

    public String getBackupCreateTime() {
        // Multiplied by 1000 because Date expects milliseconds. Formatting uses the JVM's default
        // time zone.
        return dateFormat.format(new Date(backupCreateTime * 1000));
    }

    public String getBackupValidUntil() {

        // A backup with no expiry returns null instead of formatted text.
        if (Objects.nonNull(backupValidUntil)) {
            return dateFormat.format(new Date(backupValidUntil * 1000));
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "SearchAdjustedBackup{" +
                "backupId=" + backupId +
                ", backupCreateTime=" + backupCreateTime +
                ", backupValidUntil=" + backupValidUntil +
                ", deviceId=" + deviceId +
                ", deviceAddress='" + deviceAddress + '\'' +
                ", zoneName='" + zoneName + '\'' +
                ", searchOutput=" + searchOutput +
                '}';
    }
}
