/*
 * Immutable summary of one sync preset for listing: id, importer type, server address, rule count,
 * schedule name and last sync time. The sync status is the only field that can change after
 * construction, through updateSyncStatus.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.sync.domain.SyncStatus;
import net.dravevan.data.schema.job.sync.ImporterType;

/**
 * Preview of a sync preset.
 */
@Getter
@Builder
@AllArgsConstructor
@RequiredArgsConstructor
public final class SyncPresetPreview {

    private final Long id;
    private final ImporterType importerType;
    private final String serverAddress;
    private final Integer syncRulesCount;
    private final String scheduleName;
    /**
     * Not final, so the required-args constructor leaves it null until updateSyncStatus runs. The
     * all-args constructor and the builder can set it at creation.
     */
    private SyncStatus syncStatus;
    private final Long lastSyncTime;

    /**
     * Update the {@link #syncStatus} value
     * @param syncStatus new value
     */
    public void updateSyncStatus(@NonNull SyncStatus syncStatus) {
        // Lombok's @NonNull throws NullPointerException on a null argument before this assignment,
        // so the status can be replaced but never cleared back to null.
        this.syncStatus = syncStatus;
    }

    @Override
    public String toString() {
        return "SyncPresetPreview{" +
                "id=" + id +
                ", importerType=" + importerType +
                ", serverAddress='" + serverAddress + '\'' +
                ", syncRulesCount=" + syncRulesCount +
                ", scheduleName='" + scheduleName + '\'' +
                ", syncStatus=" + syncStatus +
                ", lastSyncTime=" + lastSyncTime +
                '}';
    }
}
