/*
 * Spring configuration that takes the device and backup database services and the mapper through
 * its constructor, then joins them into one BackupGetUseCase bean.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_get;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.impl.querydsl.backup.BackupMapper;
import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@AllArgsConstructor
@Configuration
public class BackupGetUseCaseConfiguration {

    /**
     * Lombok makes the generated constructor reject null for each of these three fields, so the
     * configuration cannot be created without them.
     */
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @NonNull
    private final BackupMapper backupMapper;

    @NonNull
    private final BackupDatabaseService backupDatabaseService;

    @Bean
    BackupGetUseCase backupGetUseCase() {
        // Building also checks the implementation's own non-null fields, so the use case cannot
        // exist with any of its three collaborators left out.
        return BackupGetUseCaseImpl.builder()
                .backupDatabaseService(backupDatabaseService)
                .backupMapper(backupMapper)
                .deviceDatabaseService(deviceDatabaseService)
                .build();
    }
}
