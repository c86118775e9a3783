/*
 * Holds one backup row read for searching: the raw content bytes together with backup, device and
 * zone metadata. Lombok generates getters, a builder and an all-arguments constructor, which
 * reject null for each field marked @NonNull.
 */
package net.dravevan._new.application.backup.adapter.persistence.impl.projection;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 *  This class represents all data needed to make basic search for a backup.
 *
 */
@Getter
@Builder
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public final class SearchBackupCandidate {

    @NonNull Long backupId;
    /**
     * May be null, as may backupValidUntil, since neither carries the non-null check.
     */
    byte[] content;
    @NonNull Long backupCreateTime;
    Long backupValidUntil;
    @NonNull Long deviceId;
    @NonNull String deviceAddress;
    @NonNull Long zoneId;
    @NonNull String zoneName;

    @Override
    public String toString() {
        // Prints the content length instead of the bytes, so logged candidates stay short; a null
        // content prints as null.
        return "BackupContent{" +
                "backupId=" + backupId +
                ", content=" + (content == null ? null : content.length) +
                ", backupCreateTime=" + backupCreateTime +
                ", backupValidUntil=" + backupValidUntil +
                ", deviceId=" + deviceId +
                ", deviceAddress='" + deviceAddress + '\'' +
                ", zoneId=" + zoneId +
                ", zoneName='" + zoneName + '\'' +
                '}';
    }
}
