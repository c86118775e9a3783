/*
 * Holds one backup found by a search, with its device and zone. The builder and the all-arguments
 * constructor both throw NullPointerException for a null in any @NonNull field.
 */
package net.dravevan.data.repository.backup.search;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@Getter
@AllArgsConstructor
@Builder
public final class SearchBackupCandidate {

    @NonNull
    private final Long backupId;

    /**
     * May be null; the getter hands out this same array, so changes by a caller show here too.
     */
    private final byte[] content;

    @NonNull
    private final Long backupCreateTime;

    /**
     * May be null, unlike backupCreateTime.
     */
    private final Long backupValidUntil;

    @NonNull
    private final Long deviceId;

    @NonNull
    private final String deviceAddress;

    @Nullable
    private final String deviceDescription;

    @NonNull
    private final Long zoneId;

    @NonNull
    private final String zoneName;

    // content is logged by its length only
    @Override
    public String toString() {
        // deviceDescription is left out of this output.
        return "BackupContent{" +
                "backupId=" + backupId +
                ", content=" + (content == null ? "null" : String.valueOf(content.length)) +
                ", backupCreateTime=" + backupCreateTime +
                ", backupValidUntil=" + backupValidUntil +
                ", deviceId=" + deviceId +
                ", deviceAddress='" + deviceAddress + '\'' +
                ", zoneId=" + zoneId +
                ", zoneName='" + zoneName + '\'' +
                '}';
    }

}
