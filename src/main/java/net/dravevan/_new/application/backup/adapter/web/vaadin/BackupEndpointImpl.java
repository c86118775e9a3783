/*
 * Implements the backup endpoint by logging who called and handing each command to exactly one use
 * case, with no state beyond the four final use case references. Every operation first logs the
 * username, the user's most valuable IP address and the command at debug level, then calls its use
 * case on the current thread. Search returns the result or throws; the other three wrap the result
 * in an already completed AsyncResult. Export and send catch BackupUseCaseException and return a
 * failed future instead, so their callers see the error only when reading the future.
 */
package net.dravevan._new.application.backup.adapter.web.vaadin;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.adapter.notification.BackupNotificationResult;
import net.dravevan._new.application.backup.adapter.web.vaadin.dto.BackupSearchExportDto;
import net.dravevan._new.application.backup.use_case.BackupSearchResult;
import net.dravevan._new.application.backup.use_case.BackupUseCaseException;
import net.dravevan._new.application.backup.use_case.backup_search.BackupSearchCommand;
import net.dravevan._new.application.backup.use_case.backup_search.BackupSearchUseCase;
import net.dravevan._new.application.backup.use_case.backup_search_context_size_update.BackupSearchOutputContextSizeUpdateCommand;
import net.dravevan._new.application.backup.use_case.backup_search_context_size_update.BackupSearchOutputContextSizeUpdateUseCase;
import net.dravevan._new.application.backup.use_case.backup_search_context_size_update.UpdateContextSizeResult;
import net.dravevan._new.application.backup.use_case.backup_search_export.BackupSearchExportCommand;
import net.dravevan._new.application.backup.use_case.backup_search_export.BackupSearchExportUseCase;
import net.dravevan._new.application.backup.use_case.backup_search_send.BackupSearchSendCommand;
import net.dravevan._new.application.backup.use_case.backup_search_send.BackupSearchSendUseCase;
import net.dravevan.data.DravevanUser;

import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.util.concurrent.ListenableFuture;

@Slf4j
@Builder
public class BackupEndpointImpl implements BackupEndpoint {

    @NonNull
    private final BackupSearchUseCase backupSearchUseCase;

    @NonNull
    private final BackupSearchExportUseCase backupSearchExportUseCase;

    @NonNull
    private final BackupSearchOutputContextSizeUpdateUseCase backupSearchOutputContextSizeUpdateUseCase;

    @NonNull
    private final BackupSearchSendUseCase backupSearchSendUseCase;

    @Override
    public BackupSearchResult search(@NonNull final BackupSearchCommand command, @NonNull final DravevanUser dravevanUser) throws BackupUseCaseException {
        // The log arguments, including the user origin lookup, are evaluated on every call even
        // when debug logging is off.
        log.debug("User '{}' - '{}' is searching for backups defined by command = '{}'.", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        return this.backupSearchUseCase.search(command);
    }

    @Override
    public ListenableFuture<BackupSearchExportDto> export(@NonNull final BackupSearchExportCommand command, @NonNull final DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is exporting backups defined by command = '{}'.", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        try {
            // AsyncResult.forValue returns a future that is already complete, so the export has
            // finished before this method returns, and its result is wrapped in the DTO first.
            return AsyncResult.forValue(new BackupSearchExportDto(this.backupSearchExportUseCase.export(command)));
        } catch (BackupUseCaseException e) {
            // The future's get() will throw an ExecutionException whose cause is this exception,
            // and listeners receive it through their failure callback.
            return AsyncResult.forExecutionException(e);
        }
    }

    @Override
    public ListenableFuture<UpdateContextSizeResult> updateContextSize(@NonNull final BackupSearchOutputContextSizeUpdateCommand command, @NonNull final DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is redefining context size for backup search by command = '{}'.", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        // Nothing is caught here, so any exception from the use case propagates out of this method
        // instead of being stored in the future.
        return AsyncResult.forValue(this.backupSearchOutputContextSizeUpdateUseCase.updateContextSize(command));
    }

    @Override
    public ListenableFuture<BackupNotificationResult> sendBackupSearch(@NonNull final BackupSearchSendCommand command, @NonNull final DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is sending backup search with command = '{}'.", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        try {
            // As with export, the send has completed by the time the future is returned.
            return AsyncResult.forValue(this.backupSearchSendUseCase.sendBackupSearch(command));
        } catch (BackupUseCaseException e) {
            // Turning the checked exception into a failed future is what lets this method keep the
            // interface's signature, which declares no checked exception.
            return AsyncResult.forExecutionException(e);
        }
    }
}
