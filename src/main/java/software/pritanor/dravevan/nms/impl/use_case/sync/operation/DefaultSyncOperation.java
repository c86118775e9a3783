/*
 * Carries out one import-and-sync run for a single sync preset and reports its life cycle as
 * application events. A run marks its registration running and publishes a started event. It then
 * loads the network monitoring system through the importer, fetches and syncs the local system,
 * syncs licensing when needed, and writes the local database. Failures are recorded on the shared
 * progress object instead of being thrown. The finally step turns that progress into a saved
 * history job plus a success or failure event.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.dravevan.nms.impl.SyncErrorCodes;
import software.pritanor.dravevan.nms.impl.adapter.importer.Importer;
import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingServer;
import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingServerSync;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncOperationPersistence;
import software.pritanor.dravevan.nms.impl.sync_operation.LocalSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.NetworkMonitoringSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.SyncOperationProgress;
import software.pritanor.dravevan.nms.impl.use_case.ImportErrorMessageHelper;
import software.pritanor.dravevan.nms.spi.BackupServiceParamsFromLocalSync;
import software.pritanor.dravevan.nms.spi.ImportResult;
import software.pritanor.dravevan.nms.spi.event.AbstractImportEvent;
import software.pritanor.dravevan.nms.spi.event.ImportFailedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportQueuedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportStartedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportSuccessfulEvent;
import software.pritanor.dravevan.nms.spi.event.SyncFinishedEvent;
import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;

/**
 * Built once per context by the factory; because the fields are marked NonNull, the generated
 * constructor rejects a null value for any of the four fields.
 */
@Slf4j
@Builder
public final class DefaultSyncOperation implements SyncOperation {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncOperationPersistence persistence;

    @NonNull
    private final LicensingServer licensingServer;

    /**
     * Per-run state: type, preset id, unique name, importer, registration, and the progress object
     * that every step of doImport writes into and onFinished reads.
     */
    @NonNull
    private final SyncOperationContext context;

    /**
     * Publishes queued event.
     */
    @Override
    public void addToQueue() {
        log.debug("[addToQueue] type '{}' unique name '{}'", this.context.getType(), this.context.getUniqueName());
        // Called by the executor on the submitting thread before the run is scheduled, so this
        // queued event comes before the started event.
        this.publish(new ImportQueuedEvent(this.context.getType(), this.context.getSyncPresetId(), this.context.getUniqueName()));
    }

    /**
     * Updates operation registration and publishes started event.
     */
    private void onStarted() {
        log.debug("[onStarted] type '{}' unique name '{}'", this.context.getType(), this.context.getUniqueName());
        // Marks the register entry running before any import work, so the entry shows the run even
        // if the importer fails at once.
        this.context.getRegistration().started();

        final Importer importer = this.context.getImporter();
        this.publish(new ImportStartedEvent(importer.getType(), this.context.getSyncPresetId(), importer.getUniqueName()));
    }

    /**
     * Stops operation registration, saves the import history job and publishes either successful or failed event.
     */
    private void onFinished() {
        log.debug("[onFinished] type '{}' unique name '{}'", this.context.getType(), this.context.getUniqueName());
        // Unregisters first, so the entry is removed even if a later step in this method throws.
        this.context.getRegistration().cancel();

        SyncOperationProgress progress = this.context.getOperationProgress();
        // Counts are read from progress as doImport left it, so they cover only the steps that
        // reached a progress update.
        ImportResult importResult = NmsUtils.from(this.context);
        Error error = progress.getError();
        // A progress without an error gives a null detail string, which goes to the helper
        // together with the result.
        String stringError = error == null ? null : error.getDetails();

        // Only the helper's answer picks the event below: null means success, and any non-null
        // message means failure.
        String importErrorMessage = ImportErrorMessageHelper.getImportError(stringError, importResult);

        // A failed history save is only logged, so listeners still get the final event.
        try {
            this.persistence.saveImportHistoryJob(context);
        } catch (Exception e) {
            log.warn("Failed to save import history job", e);
        }

        if (importErrorMessage == null) {
            this.publish(new ImportSuccessfulEvent(
                    this.context.getType(),
                    this.context.getSyncPresetId(),
                    this.context.getUniqueName(),
                    importResult
            ));
        } else {
            this.publish(new ImportFailedEvent(
                    this.context.getType(),
                    this.context.getSyncPresetId(),
                    this.context.getUniqueName(),
                    importResult,
                    importErrorMessage
            ));
        }
    }

    @Override
    public void run() {
        // The order is started, import, then finished; finished runs in finally, so every started
        // run is followed by exactly one success or failure event.
        this.onStarted();

        try {
            this.doImport();
        } catch (Exception e) {
            log.warn("Import operation from '{}' failed", this.context.getType(), e);
            this.context.getOperationProgress().onError(Error.error(SyncErrorCodes.UNEXPECTED_STATUS_CODE, this.getErrorMessage(e)));
        } finally {
            this.onFinished();
        }
    }

    /**
     * Performs the sync and updates progress respectively. Synchronizes local system with NMS system and updates
     * local DB.
     */
    private void doImport() {
        log.debug("[doImport] type '{}' unique name '{}'", this.context.getType(), this.context.getUniqueName());
        final SyncOperationProgress operationProgress = this.context.getOperationProgress();

        // A failed Result ends the run with the importer's own error, and nothing local is fetched
        // or written.
        final Result<NetworkMonitoringSystem> nmsSystemLoadingResult = this.context.getImporter().doImport();
        log.debug("Import result: '{}'", nmsSystemLoadingResult);
        if (!nmsSystemLoadingResult.isSuccess()) {
            operationProgress.onError(nmsSystemLoadingResult.error());
            return;
        }

        final NetworkMonitoringSystem nmsSystem = nmsSystemLoadingResult.get();
        // NMS-side counts are recorded before local work, so the history keeps them even if later
        // steps fail.
        operationProgress.update(nmsSystem);

        final LocalSystem localSystem;
        try {
            log.debug("Fetching local system");
            // Loads the local system restricted to the zone ids reported by the NMS system.
            localSystem = this.persistence.getLocalSystem(nmsSystem.getLocalZoneIds());
            log.debug("Local system fetched");
        } catch (Exception e) {
            log.warn("Failed to fetch local device(s)", e);
            operationProgress.onError(Error.error(SyncErrorCodes.FAILED_TO_FETCH_LOCAL_DEVICES, this.getErrorMessage(e)));
            return;
        }

        try {
            log.debug("Running sync");
            // Only SyncOperationException is turned into FAILED_TO_SYNCHRONIZE_LOCAL_SYSTEM here;
            // other exceptions escape to run's catch.
            localSystem.sync(nmsSystem, this.persistence, false);
            log.debug("Sync successful");
        } catch (SyncOperationException e) {
            log.debug("Failed to synchronize local system with NMS system", e);
            operationProgress.onError(Error.error(SyncErrorCodes.FAILED_TO_SYNCHRONIZE_LOCAL_SYSTEM, this.getErrorMessage(e)));
            return;
        }

        log.debug("Local system synchronized '{}'", localSystem);

        // The licensing round trip happens only when the synced local system asks for it; a
        // failure returns before local counts are recorded or the database is written.
        if (localSystem.requiresLicensingSync()) {
            log.debug("Licensing synchronization required");
            final Result<LicensingServerSync> licensingServerSyncResult = this.licensingServer.createAndUpdate(localSystem);
            log.debug("Licensing synchronization result: '{}'", licensingServerSyncResult);
            if (!licensingServerSyncResult.isSuccess()) {
                operationProgress.onError(licensingServerSyncResult.error());
                return;
            }

            final LicensingServerSync licensingServerSync = licensingServerSyncResult.get();
            localSystem.sync(licensingServerSync);
            log.debug("Local system synchronized '{}'", localSystem);
        }

        // Local counts are recorded before the database write, so they appear in the result even
        // when that write fails.
        operationProgress.update(localSystem);

        log.debug("Updating local database");
        BackupServiceParamsFromLocalSync backupServiceParamsFromLocalSync = null;
        // A database failure is recorded but does not return; the params stay null, so no
        // SyncFinishedEvent is published.
        try {
            backupServiceParamsFromLocalSync = this.persistence.createAndUpdate(localSystem, this.context);
        } catch (Exception e) {
            log.warn("Failed to update local database", e);
            operationProgress.onError(Error.error(SyncErrorCodes.FAILED_TO_UPDATE_LOCAL_DB, this.getErrorMessage(e)));
        }

        if (Objects.nonNull(backupServiceParamsFromLocalSync)) {
            // Published directly rather than through publish, which takes only import events and
            // adds the debug log.
            eventPublisher.publishEvent(new SyncFinishedEvent(backupServiceParamsFromLocalSync));
        }
    }

    private void publish(AbstractImportEvent event) {
        log.debug("Publishing '{}'", event);
        this.eventPublisher.publishEvent(event);
    }

    @Override
    public String toString() {
        // Also what the executor's trace log prints when the operation is submitted.
        return "DefaultSyncOperation" +
                "{" +
                "sync preset id='" + this.context.getSyncPresetId() + '\'' +
                " sync preset type='" + this.context.getType() + '\'' +
                " sync preset unique name='" + this.context.getUniqueName() + '\'' +
                '}';
    }

    private String getErrorMessage(Exception e) {
        String message = e.getMessage();

        // Example: a null or whitespace-only message becomes "Failed to import devices", while
        // "timeout" stays "timeout".
        if (StringUtils.isBlank(message)) {
            message = "Failed to import devices";
        }

        return message;
    }
}
