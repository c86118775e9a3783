/*
 * Declares the backup operations the Vaadin web layer calls, each taking a use-case command plus
 * the requesting DravevanUser. Six operations return a ListenableFuture, so callers get search
 * results, an export file, a byte stream or per-sender notification outcomes later, and the
 * implementation reports the use-case failures it catches through that future. getBackups and
 * countBackups answer directly and report their failures as ServiceException.
 */
package net.dravevan._new.application.backup.adapter.web.vaadin.backup;

import java.io.ByteArrayInputStream;
import java.util.List;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.backup.backup_diff_send.BackupDiffSendCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_download.BackupDownloadCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupCountCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupGetCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_search.BackupSearchCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_search_download.BackupSearchDownloadCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_search_send.BackupSearchSendCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_send.BackupSendCommand;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.backup.search.BackupSearchResult;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.dto.NotificationSendResult;

import org.springframework.util.concurrent.ListenableFuture;

public interface BackupEndpoint {

    /**
     * In the implementation the user argument is only logged; only the command reaches the use
     * case, so any access rules must be carried by the command or applied by the use case.
     */
    ListenableFuture<BackupSearchResult> search(@NonNull final BackupSearchCommand command, @NonNull final DravevanUser dravevanUser);

    ListenableFuture<BackupSearchExportDto> downloadBackupSearch(@NonNull final BackupSearchDownloadCommand command,
                                                                 @NonNull final DravevanUser dravevanUser);

    ListenableFuture<NotificationSendResult> sendBackupSearch(@NonNull final BackupSearchSendCommand command,
                                                              @NonNull final DravevanUser dravevanUser);

    ListenableFuture<NotificationSendResult> sendBackupDiff(@NonNull final BackupDiffSendCommand command,
                                                            @NonNull final DravevanUser dravevanUser);

    ListenableFuture<NotificationSendResult> sendBackups(@NonNull final BackupSendCommand command,
                                                         @NonNull final DravevanUser dravevanUser);

    ListenableFuture<ByteArrayInputStream> downloadBackups(@NonNull final BackupDownloadCommand command,
                                                           @NonNull final DravevanUser dravevanUser);

    /**
     * Synchronous, unlike the future-returning operations above, so it blocks the caller until the
     * use case answers.
     */
    List<BackupEntity> getBackups(@NonNull final BackupGetCommand command, @NonNull final DravevanUser dravevanUser) throws ServiceException;

    long countBackups(@NonNull final BackupCountCommand command, @NonNull final DravevanUser dravevanUser) throws ServiceException;
}
