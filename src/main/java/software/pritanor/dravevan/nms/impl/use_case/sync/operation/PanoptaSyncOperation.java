package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import static net.dravevan.common.lang.Error.error;

import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Result;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.dravevan.nms.impl.SyncErrorCodes;
import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingServer;
import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingServerSync;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncOperationPersistence;
import software.pritanor.dravevan.nms.impl.sync_operation.LocalSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.NetworkMonitoringSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.SyncOperationProgress;
import software.pritanor.dravevan.nms.spi.BackupServiceParamsFromLocalSync;
import software.pritanor.dravevan.nms.spi.event.SyncFinishedEvent;
import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;

/**
 * Represents a useCase of synchronizing a local system with a network monitoring system.
 * <p>
 * It does this by importing devices from the network monitoring system, this represents the 'new' system.
 * Then the 'new' system's devices are compared to the devices in the local system. This may require licensing synchronization.
 * Lastly the delta between devices in local system and the 'new' system is persisted locally.
 */
@Builder
@Slf4j
public final class PanoptaSyncOperation implements SyncOperation {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final SyncOperationPersistence persistence;
    @NonNull
    private final LicensingServer licensingServer;

    @NonNull
    private final SyncOperationContext context;

    /**
     * Called when the operation is added to the queue.
     */
    @Override
    public void addToQueue() {
        log.debug("[addToQueue] type '{}' unique name '{}'", context.getType(), context.getUniqueName());
    }

    /**
     * Handles operation's start, marks the operation as started.
     */
    private void onStarted() {
        log.debug("[onStarted] type '{}' unique name '{}'", context.getType(), context.getUniqueName());
        context.getRegistration().started();
    }

    /**
     * Handles operation's termination, cancels the operation's registration.
     */
    private void onFinished() {
        log.debug("[onFinished] type '{}' unique name '{}'", context.getType(), context.getUniqueName());
        context.getRegistration().cancel();
    }

    /**
     * Performs import of devices from a network monitoring system.
     * Devices are then synchronized with local system and persisted.
     * <p>
     * If operation fails a error will be saved to {@link SyncOperationProgress}.
     */
    @Override
    public void run() {

        // The registration is marked started before the try, so onFinished in the finally always
        // has a started registration to cancel.
        onStarted();

        try {

            doImport();

        } catch (Exception e) {
            // Any exception that escapes doImport ends up here, including ones not caught per
            // step, such as non-SyncOperationException failures from step 4 or a failure in the
            // licensing merge. They are all recorded under UNEXPECTED_STATUS_CODE.
            log.warn("Import operation from '{}' failed", context.getType(), e);
            context.getOperationProgress().onError(error(SyncErrorCodes.UNEXPECTED_STATUS_CODE,
                    getErrorMessage(e)));
        } finally {

            // This runs on success, on an early return and on an exception, so the registration is
            // always cancelled.
            onFinished();

        }
    }

    private void doImport() {
        log.debug("[doImport] type '{}' unique name '{}'", context.getType(), context.getUniqueName());

        final SyncOperationProgress operationProgress = context.getOperationProgress();

        //1, import new system, if failed return
        final Result<NetworkMonitoringSystem> nmsSystemLoadingResult = context.getImporter().doImport();
        log.debug("Import result: '{}'", nmsSystemLoadingResult);
        // Each failing step records one error and returns, so no later step runs on partial data.
        if (!nmsSystemLoadingResult.isSuccess()) {
            operationProgress.onError(nmsSystemLoadingResult.error());
            return;
        }

        //2, if loaded save to progress info
        final NetworkMonitoringSystem nmsSystem = nmsSystemLoadingResult.get();
        operationProgress.update(nmsSystem);

        //3, get local system, if failed return
        final LocalSystem localSystem;
        try {
            // Only local devices in the zones referenced by the imported system are loaded.
            localSystem = persistence.getLocalSystem(nmsSystem.getLocalZoneIds());

        } catch (Exception e) {
            log.warn("Failed to fetch local device(s)", e);
            operationProgress.onError(error(SyncErrorCodes.FAILED_TO_FETCH_LOCAL_DEVICES,
                    getErrorMessage(e)));
            return;
        }

        //4, synchronize local system with imported network monitoring system
        try {
            localSystem.sync(nmsSystem, persistence, true);

        } catch (SyncOperationException e) {
            // This only catches SyncOperationException. Other exceptions propagate to run().
            log.debug("Failed to synchronize local system with NMS system", e);
            operationProgress.onError(error(SyncErrorCodes.FAILED_TO_SYNCHRONIZE_LOCAL_SYSTEM,
                    getErrorMessage(e)));
            return;
        }
        log.debug("Local system synchronized '{}'", localSystem);

        //5, synchronize licensing server
        if (localSystem.requiresLicensingSync()) {
            log.debug("Licensing synchronization required");

            final Result<LicensingServerSync> licensingServerSyncResult = licensingServer.createUpdateAndDelete(localSystem);
            log.debug("Licensing synchronization result: '{}'", licensingServerSyncResult);
            if (!licensingServerSyncResult.isSuccess()) {
                operationProgress.onError(licensingServerSyncResult.error());
                return;
            }

            final LicensingServerSync licensingServerSync = licensingServerSyncResult.get();
            // Licensing results are merged back before the progress update below, so progress
            // reflects the licensed state.
            localSystem.sync(licensingServerSync);
            log.debug("Local system synchronized '{}'", localSystem);
        }
        operationProgress.update(localSystem);

        //6, propagate local changes to persistence
        log.debug("Updating local database");
        BackupServiceParamsFromLocalSync backupServiceParamsFromLocalSync = null;
        try {
            backupServiceParamsFromLocalSync = persistence.createUpdateAndDelete(localSystem, context);

        } catch (Exception e) {
            // Unlike earlier steps, this does not return. The result stays null, so no
            // SyncFinishedEvent is published.
            log.warn("Failed to update local database", e);
            operationProgress.onError(error(SyncErrorCodes.FAILED_TO_UPDATE_LOCAL_DB,
                    getErrorMessage(e)));
        }

        // The event is published only when persistence returned a non-null result.
        if (Objects.nonNull(backupServiceParamsFromLocalSync)) {
            eventPublisher.publishEvent(new SyncFinishedEvent(
                    backupServiceParamsFromLocalSync
            ));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "DefaultSyncOperation{" +
                "sync preset id='" + context.getSyncPresetId() + '\'' +
                " sync preset type='" + context.getType() + '\'' +
                " sync preset unique name='" + context.getUniqueName() + '\'' +
                '}';
    }

    /**
     * Tries to get error message if possible, if none is present a default is used.
     *
     * @param e to get message from
     * @return message
     */
    private String getErrorMessage(final Exception e) {
        String message = e.getMessage();

        // Both null and whitespace-only messages fall back to the default text.
        if (StringUtils.isBlank(message)) {
            message = "Failed to import devices";
        }

        return message;
    }
}
