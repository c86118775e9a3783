/*
 * Runs one device import and records each outcome on the context's progress. First it fetches the
 * monitoring system through the context's importer. It then loads the local system for that
 * system's zones and syncs it with the fetched data. When needed, it syncs with the licensing
 * server, then persists the result and adjusts backup schedules and discovery. Each failing stage
 * records an error on the progress and ends the import early. run marks the registration started
 * first and always cancels it in finally.
 */
package net.dravevan._new.application.sync.use_case.sync.operation;

import static net.dravevan.common.lang.Error.error;
import static net.dravevan._new.SyncErrorCodes.FAILED_TO_FETCH_LOCAL_DEVICES;
import static net.dravevan._new.SyncErrorCodes.FAILED_TO_SYNCHRONIZE_LOCAL_SYSTEM;
import static net.dravevan._new.SyncErrorCodes.FAILED_TO_UPDATE_LOCAL_DB;
import static net.dravevan._new.SyncErrorCodes.UNEXPECTED_STATUS_CODE;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.sync.adapter.licensing.LicensingServer;
import net.dravevan._new.application.sync.adapter.licensing.LicensingServerSync;
import net.dravevan._new.application.sync.adapter.persistence.SyncOperationPersistence;
import net.dravevan._new.application.sync.domain.sync_operation.BackupServiceParamsFromLocalSync;
import net.dravevan._new.application.sync.domain.sync_operation.LocalSystem;
import net.dravevan._new.application.sync.domain.sync_operation.NetworkMonitoringSystem;
import net.dravevan._new.application.sync.domain.sync_operation.SyncOperationProgress;
import net.dravevan._new.application.sync.use_case.SyncOperationException;
import net.dravevan.business.core.service.DiscoveryBackupService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
public final class PanoptaSyncOperation implements SyncOperation {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncOperationPersistence persistence;

    @NonNull
    private final LicensingServer licensingServer;

    @NonNull
    private final DiscoveryBackupService discoveryBackupService;

    @NonNull
    private final SyncOperationContext context;

    /**
     * Only logs; the executor calls it right after enqueuing this operation.
     */
    @Override
    public void addToQueue() {
        log.debug("[addToQueue] type '{}' unique name '{}'", context.getType(), context.getUniqueName());
    }

    private void onStarted() {
        log.debug("[onStarted] type '{}' unique name '{}'", context.getType(), context.getUniqueName());
        context.getRegistration().started();
    }

    private void onFinished() {
        log.debug("[onFinished] type '{}' unique name '{}'", context.getType(), context.getUniqueName());
        // Called from the finally block in run, so the id is unregistered whether the import
        // succeeds, returns early or throws.
        context.getRegistration().cancel();
    }

    @Override
    @NonNull
    public SyncOperationContext getContext() {
        return context;
    }

    @Override
    public void run() {
        onStarted();

        try {
            doImport();
        } catch (Exception e) {
            log.warn("Import operation from '{}' failed", context.getType(), e);

            context.getOperationProgress()
                    .onError(error(UNEXPECTED_STATUS_CODE, getErrorMessage(e)));
        } finally {
            onFinished();
        }
    }

    private void doImport() {
        log.debug("[doImport] type '{}' unique name '{}'", context.getType(), context.getUniqueName());

        SyncOperationProgress operationProgress = context.getOperationProgress();
        // A failed Result carries its own error, which goes to the progress unchanged.
        Result<NetworkMonitoringSystem> nmsSystemLoadingResult = context.getImporter().doImport();
        log.debug("Import result: '{}'", nmsSystemLoadingResult);

        if (!nmsSystemLoadingResult.isSuccess()) {
            operationProgress.onError(nmsSystemLoadingResult.error());
            return;
        }
        NetworkMonitoringSystem nmsSystem = nmsSystemLoadingResult.get();
        // Progress is updated from the fetched system before any local work, and later failures
        // leave this update in place.
        operationProgress.update(nmsSystem);

        LocalSystem localSystem;
        try {
            // Local devices are looked up only for the zone ids reported by the fetched system.
            localSystem = persistence.getLocalSystem(nmsSystem.getLocalZoneIds());
        } catch (Exception e) {
            log.warn("Failed to fetch local device(s)", e);
            operationProgress.onError(error(FAILED_TO_FETCH_LOCAL_DEVICES, getErrorMessage(e)));
            return;
        }

        // Only SyncOperationException is handled here; any other exception propagates to run and
        // is recorded as unexpected.
        try {
            localSystem.sync(nmsSystem, persistence, true);
        } catch (SyncOperationException e) {
            log.debug("Failed to synchronize local system with NMS system", e);
            operationProgress.onError(error(FAILED_TO_SYNCHRONIZE_LOCAL_SYSTEM, getErrorMessage(e)));
            return;
        }
        log.debug("Local system synchronized '{}'", localSystem);

        // The licensing result is merged back into the local system before the progress update and
        // before persisting, so both see the licensed state.
        if (localSystem.requiresLicensingSync()) {
            log.debug("Licensing synchronization required");

            Result<LicensingServerSync> licensingServerSyncResult = licensingServer
                    .createUpdateAndDelete(localSystem);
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
        try {
            // The schedule and discovery calls share this try block, so a failure in them is also
            // reported as a local database update failure. Discovery is started only when the
            // persisted result asks for it.
            BackupServiceParamsFromLocalSync backupServiceParamsFromLocalSync =
                    persistence.createUpdateAndDelete(localSystem, context);

            discoveryBackupService.addSchedule(backupServiceParamsFromLocalSync.getDefaultSchedule());
            backupServiceParamsFromLocalSync.getUnusedSchedules().forEach(discoveryBackupService::removeSchedule);
            if (backupServiceParamsFromLocalSync.isShouldRunDiscovery()) {
                discoveryBackupService.discoveryAsync(
                        backupServiceParamsFromLocalSync.getDiscoveryCandidates());
            }
        } catch (Exception e) {
            log.warn("Failed to update local database", e);
            operationProgress.onError(error(FAILED_TO_UPDATE_LOCAL_DB, getErrorMessage(e)));
        }
    }

    @Override
    public String toString() {
        // Identifies the operation by preset id, type and unique name; the executor uses this text
        // in its log messages.
        return "DefaultSyncOperation{" +
                "sync preset id='" + context.getSyncPresetId() + '\'' +
                " sync preset type='" + context.getType() + '\'' +
                " sync preset unique name='" + context.getUniqueName() + '\'' +
                '}';
    }

    /**
     * Replaces a null or blank exception message with a fixed fallback, so a NullPointerException
     * with no message is reported as "Failed to import devices".
     */
    private String getErrorMessage(Exception e) {
        String message = e.getMessage();
        if (StringUtils.isBlank(message)) {
            message = "Failed to import devices";
        }
        return message;
    }
}
