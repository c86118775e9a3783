/*
 * Runs the diff-send use case inside one transaction. It loads both backups named by the command
 * with a single query, maps them to entities, and orders them as original and revised. It then
 * passes them, with the command's options and targets, to the notification dispatcher, whose
 * per-sender map becomes the result. When fewer than two backups come back, it skips dispatch and
 * marks each target's sender type BACKUPS_NOT_FOUND.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_diff_send;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.use_case.backup.BackupNotificationResult;
import net.dravevan.business.notifications.NotificationDispatcher;
import net.dravevan.business.notifications.senders.SenderResult;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.backup.BackupEntity;

import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.impl.querydsl.backup.BackupMapper;
import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;

@Builder
@Slf4j
public class BackupDiffSendUseCaseImpl implements BackupDiffSendUseCase {

    @NonNull
    private final BackupDatabaseService backupDatabaseService;

    @NonNull
    private final BackupMapper backupMapper;

    @NonNull
    private final NotificationDispatcher notificationDispatcher;

    @Override
    @Transactional
    public BackupNotificationResult sendBackupDiff(@NonNull final BackupDiffSendCommand command) {

        //given the two backups respective to DTO identity determine if backup or revised
        List<Identity> backupIdentities = new ArrayList<>();
        backupIdentities.add(command.getOriginalBackupIdentity());
        backupIdentities.add(command.getRevisedBackupIdentity());

        // Both identities are resolved in one call, and each returned row is mapped to a
        // BackupEntity. The list holds only the rows that were found.
        List<BackupEntity> backups = backupDatabaseService.findAllByIdentityInAndFetchDevice(backupIdentities)
                .getData()
                .map(backupMapper::toEntity)
                .stream()
                .collect(Collectors.toList());

        if (backups.isEmpty() || backups.size() < 2) {
            log.warn("Unable to send backup(s). Not found. Backup(s) has/have been deleted");
            Map<SenderType, SenderResult> resultMap = new HashMap<>();
            // Targets that share a sender type leave one map entry, because each later put
            // overwrites the earlier one.
            command.getSenderTargets().forEach(target -> resultMap.put(target.getSenderType(), SenderResult.BACKUPS_NOT_FOUND));
            return BackupNotificationResult.builder()
                    .notificationResult(resultMap)
                    .build();
        }

        // Fetch order is taken first and corrected below. For example, if the command names
        // original 7 and revised 9 but the rows arrive as 9 then 7, the id check sees 9 ≠ 7 and
        // swaps them.
        BackupEntity original = backups.get(0);
        BackupEntity revised = backups.get(1);

        //swap if the first fetched backup is not the original one
        if (!Objects.equals(original.getId(), command.getOriginalBackupIdentity().getId())) {
            original = backups.get(1);
            revised = backups.get(0);
        }

        return BackupNotificationResult.builder()
                .notificationResult(notificationDispatcher.sendBackupDiffNotification(original, revised, command.getOptions(), command.getSenderTargets()))
                .build();
    }
}
