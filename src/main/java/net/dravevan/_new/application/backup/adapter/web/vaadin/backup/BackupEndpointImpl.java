/*
 * Adapts the backup use cases to the BackupEndpoint contract, one use case per operation. Each
 * future-returning method logs the user's name, their origin IP and the command, calls its use
 * case, and wraps the outcome in a Spring AsyncResult. A caught failure becomes an exceptionally
 * completed future instead of a thrown exception. The two read methods are synchronous and rethrow
 * their failures as ServiceException. The three notification-sending operations share
 * createNotificationSendResultDto, which turns the per-sender outcome map into the web-layer
 * result object.
 */
package net.dravevan._new.application.backup.adapter.web.vaadin.backup;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.use_case.backup.BackupNotificationResult;
import net.dravevan._new.application.backup.use_case.backup.BackupUseCaseException;
import net.dravevan._new.application.backup.use_case.backup.backup_diff_send.BackupDiffSendCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_diff_send.BackupDiffSendUseCase;
import net.dravevan._new.application.backup.use_case.backup.backup_download.BackupDownloadCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_download.BackupDownloadUseCase;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupCountCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupGetCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupGetException;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupGetUseCase;
import net.dravevan._new.application.backup.use_case.backup.backup_search.BackupSearchCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_search.BackupSearchUseCase;
import net.dravevan._new.application.backup.use_case.backup.backup_search_download.BackupSearchDownloadCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_search_download.BackupSearchDownloadUseCase;
import net.dravevan._new.application.backup.use_case.backup.backup_search_send.BackupSearchSendCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_search_send.BackupSearchSendUseCase;
import net.dravevan._new.application.backup.use_case.backup.backup_send.BackupSendCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_send.BackupSendUseCase;
import net.dravevan.business.notifications.senders.SenderResult;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.backup.search.BackupSearchResult;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.service.priv.impl.device.AccessDeniedException;
import net.dravevan.service.priv.impl.device.DeviceNotFoundException;
import net.dravevan.unsorted.ZipException;

import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.util.concurrent.ListenableFuture;

@Builder
@Slf4j
public class BackupEndpointImpl implements BackupEndpoint {

    @NonNull
    private final BackupSearchUseCase backupSearchUseCase;
    @NonNull
    private final BackupSearchDownloadUseCase backupSearchDownloadUseCase;
    @NonNull
    private final BackupSearchSendUseCase backupSearchSendUseCase;
    @NonNull
    private final BackupDiffSendUseCase backupDiffSendUseCase;
    @NonNull
    private final BackupSendUseCase backupSendUseCase;
    @NonNull
    private final BackupDownloadUseCase downloadBackupUseCase;
    @NonNull
    private final BackupGetUseCase backupGetUseCase;

    @Override
    @Async
    public ListenableFuture<BackupSearchResult> search(@NonNull final BackupSearchCommand command, @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' - '{}' is searching for backups defined by command = '{}'.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        // Only BackupUseCaseException is turned into a failed future; any unchecked exception from
        // the use case escapes the method itself rather than the future.
        try {
            return AsyncResult.forValue(backupSearchUseCase.search(command));
        } catch (BackupUseCaseException e) {
            // A caller calling get() on this future receives an ExecutionException whose cause is
            // e.
            return AsyncResult.forExecutionException(e);
        }
    }

    @Override
    @Async
    public ListenableFuture<BackupSearchExportDto> downloadBackupSearch(@NonNull final BackupSearchDownloadCommand command,
                                                                        @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' - '{}' is exporting backups defined by command = '{}'.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);


        try {
            // The use case's BackupFile is converted here into a Vaadin StreamResource, so the
            // future carries something a download component can serve directly.
            return AsyncResult.forValue(new BackupSearchExportDto(backupSearchDownloadUseCase.downloadBackupSearch(command)));
        } catch (BackupUseCaseException e) {
            return AsyncResult.forExecutionException(e);
        }
    }

    @Override
    @Async
    public ListenableFuture<NotificationSendResult> sendBackupSearch(@NonNull final BackupSearchSendCommand command,
                                                                     @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' - '{}' is sending backup search with command = '{}'.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        try {
            return AsyncResult.forValue(createNotificationSendResultDto(backupSearchSendUseCase.sendBackupSearch(command)));
        } catch (BackupUseCaseException e) {
            return AsyncResult.forExecutionException(e);
        }
    }

    @Override
    @Async
    public ListenableFuture<NotificationSendResult> sendBackupDiff(@NonNull final BackupDiffSendCommand command, @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' - '{}' is requesting send backup diff by command = '{}'.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        // Unlike the search operations, this catch takes every Exception, unchecked ones included,
        // so all use-case failures arrive through the future.
        try {
            return AsyncResult.forValue(createNotificationSendResultDto(backupDiffSendUseCase.sendBackupDiff(command)));
        } catch (Exception e) {
            return AsyncResult.forExecutionException(e);
        }
    }

    @Override
    @Async
    public ListenableFuture<NotificationSendResult> sendBackups(@NonNull final BackupSendCommand command, @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' - '{}' is requesting send backup by command = '{}'.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        try {
            return AsyncResult.forValue(createNotificationSendResultDto(backupSendUseCase.sendBackups(command)));
        } catch (Exception e) {
            return AsyncResult.forExecutionException(e);
        }
    }

    @Override
    @Async
    public ListenableFuture<ByteArrayInputStream> downloadBackups(@NonNull final BackupDownloadCommand command, @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' - '{}' is exporting backups by command = '{}'.",
                dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        // Only ZipException is mapped to a failed future here; other exceptions from the download
        // use case propagate directly out of the method.
        try {
            return AsyncResult.forValue(downloadBackupUseCase.downloadBackups(command));
        } catch (ZipException e) {
            return AsyncResult.forExecutionException(e);
        }
    }

    @Override
    public List<BackupEntity> getBackups(@NonNull BackupGetCommand command, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.debug("User '{}' getting backup(s) using command '{}", dravevanUser.getUsername(), command);
        try {
            return backupGetUseCase.getBackups(command);
        } catch (BackupGetException | DeviceNotFoundException | AccessDeniedException e) {
            log.warn("Failed to get backup(s)", e);
            // The three use-case exception types are logged at warn level and collapsed into one
            // ServiceException that keeps the original message and cause, so callers handle a
            // single checked type.
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public long countBackups(@NonNull BackupCountCommand command, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.debug("User '{}' counting backup(s) using command '{}", dravevanUser.getUsername(), command);
        try {
            return backupGetUseCase.countBackups(command);
        } catch (BackupGetException | DeviceNotFoundException | AccessDeniedException e) {
            log.warn("Failed to count backup(s)", e);
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Produces one SenderResult per entry of the notification map, in the map's iteration order;
     * an empty map yields a result with an empty list.
     */
    private NotificationSendResult createNotificationSendResultDto(BackupNotificationResult backupNotificationResult) {
        List<NotificationSendResult.SenderResult> resultDtos = new ArrayList<>();
        for (Map.Entry<SenderType, SenderResult> result : backupNotificationResult.getNotificationResult().entrySet()) {
            String successMessage = null;
            // Boolean.TRUE.equals gives a success message only for a true outcome; false or null
            // leaves it null. The error message is copied as is either way, so with two senders
            // where one succeeded and one failed, the list holds one entry with "Sent
            // successfully" and one with only the failing sender's error.
            if (Boolean.TRUE.equals(result.getValue().isSuccess())) {
                successMessage = "Sent successfully";
            }

            resultDtos.add(NotificationSendResult.SenderResult.builder()
                    .senderType(result.getKey())
                    .errorMessage(result.getValue().getErrorMessage())
                    .successMessage(successMessage)
                    .build());
        }

        return NotificationSendResult.builder()
                .senderResults(resultDtos)
                .build();
    }

}
