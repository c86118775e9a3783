/*
 * Spring configuration that wires the filter-update use case to its persistence adapter. Both
 * collaborators come in through the Lombok constructor, which rejects nulls. The use case bean
 * gets the event publisher and the persistence bean.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_update;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.persistence.filter.DynamicBackupFiltersUpdatePersistence;
import net.dravevan._new.application.backup.adapter.persistence.filter.DynamicBackupFiltersUpdatePersistenceImpl;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@RequiredArgsConstructor
@Configuration
public class DynamicBackupFiltersUpdateUseCaseConfiguration {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Bean
    DynamicBackupFiltersUpdateUseCase dynamicBackupFiltersUpdateUseCase() {
        return DynamicBackupFiltersUpdateUseCaseImpl.builder()
                .eventPublisher(eventPublisher)
                .updatePersistence(dynamicBackupFiltersUpdatePersistence())
                .build();
    }

    @Bean
    DynamicBackupFiltersUpdatePersistence dynamicBackupFiltersUpdatePersistence() {
        return DynamicBackupFiltersUpdatePersistenceImpl.builder()
                .repositoryProvider(repositoryProvider)
                .build();
    }

}
