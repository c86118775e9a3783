/*
 * Builds the delete path for dynamic backup filters: a use case holding the event publisher and a
 * persistence adapter. The create, update and get configurations pass the whole RepositoryProvider
 * to their adapters, but this adapter receives a single repository.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.DynamicBackupFilterRepository;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DynamicBackupFiltersDeletePersistence;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DynamicBackupFiltersDeletePersistenceImpl;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.DynamicBackupFiltersDeleteUseCase;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.DynamicBackupFiltersDeleteUseCaseImpl;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class DynamicBackupFiltersDeleteUseCaseConfiguration {

    /**
     * The field order sets the parameter order of the generated constructor. Spring resolves those
     * parameters by type, so reordering the fields does not change the wiring.
     */
    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Bean
    DynamicBackupFiltersDeleteUseCase dynamicBackupFiltersDeleteUseCase() {
        return DynamicBackupFiltersDeleteUseCaseImpl.builder()
                .eventPublisher(eventPublisher)
                .deletePersistence(dynamicBackupFiltersDeletePersistence())
                .build();
    }

    @Bean
    DynamicBackupFiltersDeletePersistence dynamicBackupFiltersDeletePersistence() {
        // The lookup runs once, while Spring creates this bean, and the adapter is built with
        // whatever the provider returns at that moment.
        return DynamicBackupFiltersDeletePersistenceImpl.builder()
                .dynamicBackupFilterRepository(repositoryProvider.lookup(DynamicBackupFilterRepository.class))
                .build();
    }
}
