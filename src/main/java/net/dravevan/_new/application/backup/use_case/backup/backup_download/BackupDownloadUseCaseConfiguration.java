/*
 * Spring configuration that publishes the backup download use case as a bean. It builds the
 * implementation from the device database service and the device mapper, which it receives through
 * its constructor, and imports the QueryDSL persistence auto-configuration.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_download;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import software.pritanor.dravevan.persistence.impl.querydsl.PersistenceQueryDslAutoConfiguration;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Configuration
@Import(PersistenceQueryDslAutoConfiguration.class)
@AllArgsConstructor
public class BackupDownloadUseCaseConfiguration {

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @NonNull
    private final DeviceMapper deviceMapper;

    /**
     * Spring names the bean after this method, so it is registered as exportBackupsUseCase even
     * though its type is BackupDownloadUseCase.
     */
    @Bean
    BackupDownloadUseCase exportBackupsUseCase() {
        return BackupDownloadUseCaseImpl
                .builder()
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
                .build();
    }
}
