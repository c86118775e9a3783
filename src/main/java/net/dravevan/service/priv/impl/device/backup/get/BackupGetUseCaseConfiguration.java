/*
 * Spring configuration that wires the backup read feature: it builds a persistence adapter from
 * the RepositoryProvider and hands it to the use case. Calling backupGetPersistence() inside
 * backupGetUseCase() returns the container's singleton bean.
 */
package net.dravevan.service.priv.impl.device.backup.get;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.service.priv.impl.device.backup.get.adapter.persistence.BackupGetPersistence;
import net.dravevan.service.priv.impl.device.backup.get.adapter.persistence.BackupGetPersistenceImpl;
import net.dravevan.service.priv.impl.device.backup.get.domain.BackupGetUseCase;
import net.dravevan.service.priv.impl.device.backup.get.domain.BackupGetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class BackupGetUseCaseConfiguration {

    /**
     * Set through the generated constructor. There is no null check here, so a missing value would
     * only show up when the adapter's builder or its use fails.
     */
    private final RepositoryProvider repositoryProvider;

    @Bean
    BackupGetPersistence backupGetPersistence() {
        return BackupGetPersistenceImpl.builder()
                .repositoryProvider(repositoryProvider)
                .build();
    }

    @Bean
    BackupGetUseCase backupGetUseCase() {
        return BackupGetUseCaseImpl.builder()
                .persistence(backupGetPersistence())
                .build();
    }

}
