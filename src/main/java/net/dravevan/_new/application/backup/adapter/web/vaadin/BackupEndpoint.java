/*
 * Contract for the web side of backup search, with four operations that each take a command plus
 * the acting user. Only search returns its result directly; export, context size update and
 * sending return a ListenableFuture and are marked @Async, so how and where they run depends on
 * the Spring proxy around the implementation.
 */
package net.dravevan._new.application.backup.adapter.web.vaadin;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.notification.BackupNotificationResult;
import net.dravevan._new.application.backup.adapter.web.vaadin.dto.BackupSearchExportDto;
import net.dravevan._new.application.backup.use_case.BackupSearchResult;
import net.dravevan._new.application.backup.use_case.BackupUseCaseException;
import net.dravevan._new.application.backup.use_case.backup_search.BackupSearchCommand;
import net.dravevan._new.application.backup.use_case.backup_search_context_size_update.BackupSearchOutputContextSizeUpdateCommand;
import net.dravevan._new.application.backup.use_case.backup_search_context_size_update.UpdateContextSizeResult;
import net.dravevan._new.application.backup.use_case.backup_search_export.BackupSearchExportCommand;
import net.dravevan._new.application.backup.use_case.backup_search_send.BackupSearchSendCommand;
import net.dravevan.data.DravevanUser;

import org.springframework.scheduling.annotation.Async;
import org.springframework.util.concurrent.ListenableFuture;

public interface BackupEndpoint {

    /**
     * Synchronous, so a BackupUseCaseException reaches the caller directly.
     */
    BackupSearchResult search(@NonNull BackupSearchCommand command, @NonNull DravevanUser user) throws BackupUseCaseException;

    /**
     * Declares the checked exception even though the result is a future, so implementations may
     * either throw it or complete the future exceptionally.
     */
    @Async
    ListenableFuture<BackupSearchExportDto> export(@NonNull BackupSearchExportCommand command, @NonNull DravevanUser user) throws BackupUseCaseException;

    /**
     * Declares no checked exception, so any failure here surfaces as an unchecked exception or
     * inside the future.
     */
    @Async
    ListenableFuture<UpdateContextSizeResult> updateContextSize(@NonNull BackupSearchOutputContextSizeUpdateCommand command, @NonNull DravevanUser user) ;

    /**
     * Declares no checked exception, so implementations must report use case failures through the
     * future.
     */
    @Async
    ListenableFuture<BackupNotificationResult> sendBackupSearch(@NonNull BackupSearchSendCommand command, @NonNull DravevanUser user);
}
