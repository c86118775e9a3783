/*
 * Read-only summary of a sync preset for display. The six-argument constructor fills every field
 * except syncStatus. That status can be set later, only through updateSyncStatus, or up front
 * through the builder or the all-arguments constructor.
 */
package net.dravevan.data.repository.job.sync.preset;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.job.sync.ImporterType;

@Getter
@Builder
@AllArgsConstructor
public final class SyncPresetPreview {

    private final Long id;

    private final ImporterType importerType;

    private final String serverAddress;

    private final Integer syncRulesCount;

    private final String scheduleName;

    /**
     * Not final, and left null by the six-argument constructor until updateSyncStatus is called,
     * so readers must allow for a null status.
     */
    private SyncStatus syncStatus;

    private final Long lastSyncTime;

    public SyncPresetPreview(final Long id, final ImporterType importerType, final String serverAddress,
            final Integer syncRulesCount, final String scheduleName, final Long lastSyncTime) {
        this.id = id;
        this.importerType = importerType;
        this.serverAddress = serverAddress;
        this.syncRulesCount = syncRulesCount;
        this.scheduleName = scheduleName;
        this.lastSyncTime = lastSyncTime;
    }

    public void updateSyncStatus(@NonNull final SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    @Override
    public String toString() {
        return "SyncPresetPreview{id=" + id + ", importerType=" + importerType + ", serverAddress='" + serverAddress
                + '\'' + ", syncRulesCount=" + syncRulesCount + ", scheduleName='" + scheduleName + '\''
                + ", syncStatus=" + syncStatus + ", lastSyncTime=" + lastSyncTime + '}';
    }

}
