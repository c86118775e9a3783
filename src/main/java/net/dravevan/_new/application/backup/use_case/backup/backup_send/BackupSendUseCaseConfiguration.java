/*
 * Spring configuration that passes its constructor-injected backup database service, backup mapper
 * and notification dispatcher into one BackupSendUseCase bean, built with the implementation's
 * builder.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_send;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.notifications.NotificationDispatcher;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.impl.querydsl.backup.BackupMapper;
import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;

@RequiredArgsConstructor
@Configuration
public class BackupSendUseCaseConfiguration {

    /**
     * The Lombok-generated constructor throws NullPointerException if any of these dependencies is
     * null.
     */
    @NonNull
    private final BackupDatabaseService backupDatabaseService;
    @NonNull
    private final BackupMapper backupMapper;
    @NonNull
    private final NotificationDispatcher notificationDispatcher;

    /**
     * The declared return type is the interface, so consumers depend on BackupSendUseCase rather
     * than on the implementation class.
     */
    @Bean
    BackupSendUseCase backupSendUseCase() {
        return BackupSendUseCaseImpl.builder()
                .backupDatabaseService(backupDatabaseService)
                .backupMapper(backupMapper)
                .notificationDispatcher(notificationDispatcher)
                .build();
    }

}
