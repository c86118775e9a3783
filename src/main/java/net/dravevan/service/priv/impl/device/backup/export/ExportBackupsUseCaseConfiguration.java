/*
 * Spring configuration that wires the backup export feature: it builds the persistence adapter
 * around the shared RepositoryProvider and hands that adapter to the export use case. Because the
 * class is a Spring configuration, the call to exportBackupsGetPersistence() inside
 * exportBackupsUseCase() returns the container's singleton bean rather than a second adapter.
 */
package net.dravevan.service.priv.impl.device.backup.export;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.service.priv.impl.device.backup.export.adapter.persistence.ExportBackupsGetPersistence;
import net.dravevan.service.priv.impl.device.backup.export.adapter.persistence.ExportBackupsGetPersistenceImpl;
import net.dravevan.service.priv.impl.device.backup.export.domain.ExportBackupsUseCase;
import net.dravevan.service.priv.impl.device.backup.export.domain.ExportBackupsUseCaseImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ExportBackupsUseCaseConfiguration {

    private static final Logger log = LoggerFactory.getLogger(ExportBackupsUseCaseConfiguration.class);

    /**
     * Injected through the Lombok constructor; the NonNull check makes context startup fail if no
     * RepositoryProvider bean exists.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Bean
    ExportBackupsUseCase exportBackupsUseCase(){
        return ExportBackupsUseCaseImpl.builder()
                .getPersistence(exportBackupsGetPersistence())
                .build();
    }

    @Bean
    ExportBackupsGetPersistence exportBackupsGetPersistence(){
        return ExportBackupsGetPersistenceImpl.builder()
                .repositoryProvider(repositoryProvider)
                .build();
    }
}
