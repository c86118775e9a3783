/*
 * Spring configuration that wires the delete use case. The persistence bean wraps the injected
 * filter database service, and the use case bean combines that persistence with the event
 * publisher. Unlike the create wiring, persistence here is built on a database service rather than
 * a repository provider.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_delete;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.persistence.filter.DynamicBackupFiltersDeletePersistence;
import net.dravevan._new.application.backup.adapter.persistence.filter.DynamicBackupFiltersDeletePersistenceImpl;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilterDatabaseService;

@Configuration
@RequiredArgsConstructor
public class DynamicBackupFiltersDeleteUseCaseConfiguration {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService;

    @Bean
    DynamicBackupFiltersDeleteUseCase dynamicBackupFiltersDeleteUseCase() {
        return DynamicBackupFiltersDeleteUseCaseImpl.builder()
                .eventPublisher(eventPublisher)
                .deletePersistence(dynamicBackupFiltersDeletePersistence())
                .build();
    }

    @Bean
    DynamicBackupFiltersDeletePersistence dynamicBackupFiltersDeletePersistence() {
        return DynamicBackupFiltersDeletePersistenceImpl.builder()
                .dynamicBackupFilterDatabaseService(dynamicBackupFilterDatabaseService)
                .build();
    }

}
