/*
 * Builds the same ImportResult shape from two sources: the live progress of a running operation
 * and a stored import history job. onFinished uses the live form to fill its success or failure
 * event. Both forms map the same ten identifiers and counts field by field, so a result rebuilt
 * from history matches the one reported at the end of the run.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import lombok.NonNull;

import net.dravevan.data.schema.job.sync.ImportHistoryJob;

import software.pritanor.dravevan.nms.impl.sync_operation.SyncOperationProgress;
import software.pritanor.dravevan.nms.spi.ImportResult;

public class NmsUtils {

    /**
     * Private, so the class is used only through its static methods.
     */
    private NmsUtils() {
    }

    public static ImportResult from(@NonNull SyncOperationContext context) {
        // Values are read at call time, so the result reflects only the steps that updated
        // progress before this call.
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

    public static ImportResult from(@NonNull ImportHistoryJob historyJob) {
        // Field names differ from the live form: the importer source becomes uniqueName,
        // invalidAddressesCount becomes invalidAddressCount, and alreadyPresentCount becomes
        // alreadyPresentInDravevanCount.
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
}
