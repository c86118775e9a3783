/*
 * Spring configuration that receives the database service, the backup mapper and the notification
 * dispatcher through its Lombok-generated constructor, then wires them into the
 * BackupDiffSendUseCase bean.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_diff_send;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan.business.notifications.NotificationDispatcher;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.impl.querydsl.backup.BackupMapper;
import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;

@Configuration
@AllArgsConstructor
public class BackupDiffSendUseCaseConfiguration {

    @NonNull
    private final BackupDatabaseService backupDatabaseService;

    @NonNull
    private final BackupMapper backupMapper;

    @NonNull
    private final NotificationDispatcher notificationDispatcher;

    @Bean
    BackupDiffSendUseCase sendBackupDiffUseCase() {
        // The implementation is built through its Lombok builder. All three @NonNull fields must
        // be set here, or build() throws NullPointerException.
        return BackupDiffSendUseCaseImpl.builder()
                .backupDatabaseService(backupDatabaseService)
                .backupMapper(backupMapper)
                .notificationDispatcher(notificationDispatcher)
                .build();
    }
}
