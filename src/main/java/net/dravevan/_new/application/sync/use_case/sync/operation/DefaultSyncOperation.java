/*
 * Runs one import job described by a shared context and publishes queued, started and finished
 * events around it. `run` calls `onStarted`, then `doImport`, and calls `onFinished` in a
 * `finally` block. `doImport` loads an external system through the context's importer and fetches
 * local records for that system's zone ids. It syncs the two, optionally syncs with the licensing
 * server, writes the result and adjusts backup schedules and discovery. A failing stage records an
 * error on the context's progress and skips the stages after it. `onFinished` reads that error to
 * choose between a success and a failure event.
 */
package net.dravevan._new.application.sync.use_case.sync.operation;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.sync.adapter.licensing.LicensingServer;
import net.dravevan._new.application.sync.adapter.licensing.LicensingServerSync;
import net.dravevan._new.application.sync.adapter.persistence.SyncOperationPersistence;
import net.dravevan._new.application.sync.domain.sync_operation.BackupServiceParamsFromLocalSync;
import net.dravevan._new.application.sync.domain.sync_operation.LocalSystem;
import net.dravevan._new.application.sync.use_case.ImportErrorMessageHelper;
import net.dravevan._new.application.sync.use_case.SyncOperationException;
import net.dravevan._new.application.sync.use_case.event.AbstractImportEvent;
import net.dravevan._new.application.sync.use_case.event.ImportFailedEvent;
import net.dravevan._new.application.sync.use_case.event.ImportQueuedEvent;
import net.dravevan._new.application.sync.use_case.event.ImportStartedEvent;
import net.dravevan._new.application.sync.use_case.event.ImportSuccessfulEvent;
import net.dravevan.business.core.service.DiscoveryBackupService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationEventPublisher;

import static net.dravevan.common.lang.Error.error;
import static net.dravevan._new.SyncErrorCodes.FAILED_TO_FETCH_LOCAL_DEVICES;
import static net.dravevan._new.SyncErrorCodes.FAILED_TO_SYNCHRONIZE_LOCAL_SYSTEM;
import static net.dravevan._new.SyncErrorCodes.FAILED_TO_UPDATE_LOCAL_DB;
import static net.dravevan._new.SyncErrorCodes.UNEXPECTED_STATUS_CODE;

@Slf4j
@Builder
public final class DefaultSyncOperation implements SyncOperation {

    @NonNull private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final SyncOperationPersistence persistence;
    @NonNull
    private final LicensingServer licensingServer;
    @NonNull
    private final DiscoveryBackupService discoveryBackupService;


    /**
     * The context carries every per-job value used here: type, preset id, unique name,
     * registration, importer and progress.
     */
    @Getter
    @NonNull
    private final SyncOperationContext context;

    /**
     * Queuing only publishes an event; nothing here runs the import, which happens later through
     * `run`.
     */
    @Override
    public void addToQueue() {
        log.debug("[addToQueue] type '{}' unique name '{}'",
                context.getType(),
                context.getUniqueName());
        publish(new ImportQueuedEvent(
                context.getType(),
                context.getSyncPresetId(),
                context.getUniqueName()));
    }

    private void onStarted() {
        log.debug("[onStarted] type '{}' unique name '{}'",
                context.getType(),
                context.getUniqueName());
        context.getRegistration().started();
        var importer = context.getImporter();
        // This event takes type and unique name from the importer, while the other events take
        // them from the context.
        publish(new ImportStartedEvent(importer.getType(),
                context.getSyncPresetId(),
                importer.getUniqueName()));
    }

    private void onFinished() {
        log.debug("[onFinished] type '{}' unique name '{}'",
                context.getType(),
                context.getUniqueName());
        // The registration is cancelled on every finish, successful or not, before history is
        // saved.
        context.getRegistration().cancel();
        var progress = context.getOperationProgress();
        var result = ImportResult.from(context);
        var error = progress.getError();
        // With no recorded error the helper gets null details; a null message from it is the only
        // path to the success event.
        var stringError = error == null ? null : error.getDetails();
        var importErrorMessage = ImportErrorMessageHelper.getImportError(stringError, result);
        // Saving history is best effort: a failure is only logged, so the completion event is
        // still published.
        try {
            persistence.saveImportHistoryJob(context);
        } catch (Exception e) {
            log.warn("Failed to save import history job", e);
        }
        if (importErrorMessage == null) {
            publish(new ImportSuccessfulEvent(
                    context.getType(),
                    context.getSyncPresetId(),
                    context.getUniqueName(),
                    result
            ));
        } else {
            publish(new ImportFailedEvent(
                    context.getType(),
                    context.getSyncPresetId(),
                    context.getUniqueName(),
                    result,
                    importErrorMessage
            ));
        }
    }

    @Override
    public void run() {
        // `onStarted` sits outside the `try`, so an exception from it propagates and `onFinished`
        // is not called.
        onStarted();
        try {
            doImport();
        } catch (Exception e) {
            log.warn("Import operation from '{}' failed", context.getType(), e);
            // Any exception escaping `doImport` is stored as an `UNEXPECTED_STATUS_CODE` error, so
            // `onFinished` sees it through the progress.
            context.getOperationProgress().onError(error(UNEXPECTED_STATUS_CODE, getErrorMessage(e)));
        } finally {
            onFinished();
        }
    }

    private void doImport() {
        log.debug("[doImport] type '{}' unique name '{}'",
                context.getType(),
                context.getUniqueName());
        var operationProgress = context.getOperationProgress();
        var nmsSystemLoadingResult = context.getImporter().doImport();
        log.debug("Import result: '{}'", nmsSystemLoadingResult);
        // The importer reports failure through its result object rather than by throwing; its own
        // error is stored and every later stage is skipped.
        if (!nmsSystemLoadingResult.isSuccess()) {
            operationProgress.onError(nmsSystemLoadingResult.error());
            return;
        }

        var nmsSystem = nmsSystemLoadingResult.get();
        // Progress receives the loaded system before local data is fetched, and receives the local
        // system again once syncing ends.
        operationProgress.update(nmsSystem);
        LocalSystem localSystem;
        try {
            log.debug("Fetching local system");
            // Local records are looked up only for the zone ids reported by the loaded system.
            localSystem = persistence.getLocalSystem(nmsSystem.getLocalZoneIds());
            log.debug("Local system fetched");
        } catch (Exception e) {
            log.warn("Failed to fetch local device(s)", e);
            operationProgress.onError(error(FAILED_TO_FETCH_LOCAL_DEVICES, getErrorMessage(e)));
            return;
        }

        try {
            log.debug("Running sync");
            localSystem.sync(nmsSystem, persistence, false);
            log.debug("Sync successful");
        } catch (SyncOperationException e) {
            log.debug("Failed to synchronize local system with NMS system", e);
            operationProgress.onError(error(FAILED_TO_SYNCHRONIZE_LOCAL_SYSTEM, getErrorMessage(e)));
            return;
        }
        log.debug("Local system synchronized '{}'", localSystem);
        // The licensing step runs only when the synced local system asks for it, and its result is
        // merged back in before anything is persisted.
        if (localSystem.requiresLicensingSync()) {
            log.debug("Licensing synchronization required");
            var licensingServerSyncResult = licensingServer.createAndUpdate(localSystem);
            log.debug("Licensing synchronization result: '{}'", licensingServerSyncResult);
            if (!licensingServerSyncResult.isSuccess()) {
                operationProgress.onError(licensingServerSyncResult.error());
                return;
            }
            LicensingServerSync licensingServerSync = licensingServerSyncResult.get();
            localSystem.sync(licensingServerSync);
            log.debug("Local system synchronized '{}'", localSystem);
        }
        operationProgress.update(localSystem);
        log.debug("Updating local database");
        // Persisting returns backup parameters: the default schedule is added, unused schedules
        // are removed, and discovery starts asynchronously when flagged. An exception in any of
        // these calls is recorded as `FAILED_TO_UPDATE_LOCAL_DB`. Schedule changes made before
        // that exception stay in place.
        try {
            BackupServiceParamsFromLocalSync backupServiceParamsFromLocalSync = persistence.createAndUpdate(localSystem, context);
            this.discoveryBackupService.addSchedule(backupServiceParamsFromLocalSync.getDefaultSchedule());
            backupServiceParamsFromLocalSync.getUnusedSchedules().forEach(this.discoveryBackupService::removeSchedule);
            if (backupServiceParamsFromLocalSync.isShouldRunDiscovery()) {
                this.discoveryBackupService.discoveryAsync(backupServiceParamsFromLocalSync.getDiscoveryCandidates());
            }
        } catch (Exception e) {
            log.warn("Failed to update local database", e);
            operationProgress.onError(error(FAILED_TO_UPDATE_LOCAL_DB, getErrorMessage(e)));
        }
    }

    /**
     * All four event kinds go through this method, so each publication is logged the same way.
     */
    private void publish(AbstractImportEvent event) {
        log.debug("Publishing '{}'", event);
        this.eventPublisher.publishEvent(event);
    }

    @Override
    public String toString() {
        return "DefaultSyncOperation{" +
                "sync preset id='" + context.getSyncPresetId() + '\'' +
                " sync preset type='" + context.getType() + '\'' +
                " sync preset unique name='" + context.getUniqueName() + '\'' +
                '}';
    }

    /**
     * A null, empty or whitespace-only message such as "  " falls back to the fixed text, so error
     * details are never blank.
     */
    private String getErrorMessage(Exception e) {
        String message = e.getMessage();
        if (StringUtils.isBlank(message)) {
            message = "Failed to import devices";
        }
        return message;
    }
}
