package net.dravevan._new.application.sync.use_case.sync.operation;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.sync.domain.sync_operation.SyncOperationProgress;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;
import net.dravevan.data.schema.job.sync.ImporterType;

/**
 * Represents a state of {@link net.dravevan._new.application.sync.domain.sync_operation.SyncOperationProgress} at the
 * time of completion.
 *
 */
@Value
@Builder
public class ImportResult {

    /**
     * Name of the import
     */
    String uniqueName;

    /**
     * Type of the import
     */
    ImporterType importerType;

    /**
     * Count of devices fetched from importer
     */
    int importedCount;

    /**
     * Count of devices where address was not valid
     */
    int invalidAddressCount;

    /**
     * Count of device created in Dravevan matching import definition
     */
    int createdDeviceCount;

    /**
     * Count of devices where create into Dravevan failed
     */
    int createDeviceRejectedCount;

    /**
     * Count of devices already present in Dravevan
     */
    int alreadyPresentInDravevanCount;

    /**
     * Count of devices updated in Dravevan
     */
    int updatedDeviceCount;

    /**
     * Count of devices where update in Dravevan failed
     */
    int updateDeviceRejectedCount;

    /**
     * Count of devices deleted in Dravevan
     */
    int deletedDeviceCount;

    /**
     * Copies the live progress counters into an immutable snapshot, so later progress updates do
     * not change this result. A null context throws NullPointerException.
     */
    public static ImportResult from(@NonNull SyncOperationContext context) {
        SyncOperationProgress progress = context.getOperationProgress();
        return ImportResult.builder()
                .uniqueName(context.getUniqueName())
                .importerType(context.getType())
                .importedCount(progress.getNmsDeviceCount())
                .invalidAddressCount(progress.getNmsDeviceWithInvalidAddressCount())
                .createdDeviceCount(progress.getLocalDeviceAdditionCount())
                .createDeviceRejectedCount(progress.getLocalDeviceAdditionRejectedCount())
                .alreadyPresentInDravevanCount(progress.getAlreadyPresentInDravevanCount())
                .updatedDeviceCount(progress.getLocalDeviceUpdateCount())
                .updateDeviceRejectedCount(progress.getLocalDeviceUpdateRejectedCount())
                .deletedDeviceCount(progress.getLocalDeviceDeletedCount())
                .build();
    }

    /**
     * Rebuilds a result from a stored history record, so a past job is reported in the same shape
     * as a live one. The importer source becomes the unique name.
     */
    public static ImportResult from(@NonNull ImportHistoryJob historyJob) {
        return ImportResult.builder()
                .uniqueName(historyJob.getImporterSource())
                .importerType(historyJob.getImporterType())
                .importedCount(historyJob.getImportedCount())
                .invalidAddressCount(historyJob.getInvalidAddressesCount())
                .createdDeviceCount(historyJob.getCreatedCount())
                .createDeviceRejectedCount(historyJob.getCreateDeviceRejectedCount())
                .alreadyPresentInDravevanCount(historyJob.getAlreadyPresentCount())
                .updatedDeviceCount(historyJob.getUpdatedDeviceCount())
                .updateDeviceRejectedCount(historyJob.getUpdateDeviceRejectedCount())
                .deletedDeviceCount(historyJob.getDeletedDeviceCount())
                .build();
    }

    /**
     * Only rejected creates or updates count as failure. Invalid addresses, already present
     * devices and zero imported devices still report success.
     */
    public boolean importFailed() {
        return getRejectedDeviceCount() > 0;
    }

    /**
     * Sum of both rejection counts, for example 2 rejected creates + 1 rejected update = 3.
     * Deletions have no rejection counter.
     */
    public int getRejectedDeviceCount() {
        return getCreateDeviceRejectedCount() + getUpdateDeviceRejectedCount();
    }
}
