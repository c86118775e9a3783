package net.dravevan._new.application.backup.use_case.backup.backup_send;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.use_case.backup.BackupNotificationResult;
import net.dravevan.business.notifications.NotificationDispatcher;
import net.dravevan.business.notifications.senders.SenderResult;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.data.schema.backup.BackupEntity;

import software.pritanor.dravevan.persistence.impl.querydsl.backup.BackupMapper;
import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;

/**
 * This class is responsible for implementation of Use Cases related to sending backups as a general interface.
 * <p>
 *     Provides a method to send backups.
 * </p>
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Slf4j
public class BackupSendUseCaseImpl implements BackupSendUseCase {

    @NonNull
    private final BackupDatabaseService backupDatabaseService;
    @NonNull
    private final BackupMapper backupMapper;
    @NonNull
    private final NotificationDispatcher notificationDispatcher;

    /**
     *
     * Uses dispatcher to send a list of specified backups to all specified senders.
     * Returns result of that notification.
     *
     * @param command parameter object for the use case defined as {@link BackupSendCommand}
     * @return BackupNotificationResult
     */
    @Override
    public BackupNotificationResult sendBackups(@NonNull BackupSendCommand command) {
        // Identities with no stored backup are silently dropped, so only the backups still present
        // are sent.
        List<BackupEntity> backups = backupDatabaseService.findAllByIdentityInAndFetchDevice(command.getBackupIdentities())
                .getData().map(backupMapper::toEntity).stream()
                .collect(Collectors.toList());



        // Covers an empty identity list as well as one where every backup was deleted; the
        // dispatcher is not called.
        if (backups.isEmpty()) {
            log.warn("Unable to send backup(s). Not found. Backup(s) has/have been deleted");
            final Map<SenderType, SenderResult> resultMap = new HashMap<>();
            // Keyed by sender type, so several targets of one type collapse into a single entry.
            command.getSenderTargets().forEach((target) -> resultMap.put(target.getSenderType(), SenderResult.BACKUPS_NOT_FOUND));

            return BackupNotificationResult.builder()
                    .notificationResult(resultMap)
                    .build();
        }

        return BackupNotificationResult.builder()
                .notificationResult(notificationDispatcher.sendBackupsNotification(backups, command.isWindows(), command.getSenderTargets()))
                .build();
    }
}
