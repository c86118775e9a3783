/*
 * Spring configuration that wires the create use case. The persistence bean is built from the
 * injected repository provider, and the use case bean is built from the event publisher plus that
 * persistence. Both final fields are filled by the Lombok constructor, whose null checks fail bean
 * creation if either dependency is null.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_create;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.persistence.filter.DynamicBackupFiltersCreatePersistence;
import net.dravevan._new.application.backup.adapter.persistence.filter.DynamicBackupFiltersCreatePersistenceImpl;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class DynamicBackupFiltersCreateUseCaseConfiguration {

    @NonNull
    private final RepositoryProvider repositoryProvider;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Bean
    DynamicBackupFiltersCreateUseCase dynamicBackupFiltersCreateUseCase() {
        return DynamicBackupFiltersCreateUseCaseImpl.builder()
                .eventPublisher(eventPublisher)
                .createPersistence(dynamicBackupFiltersCreatePersistence())
                .build();
    }

    @Bean
    DynamicBackupFiltersCreatePersistence dynamicBackupFiltersCreatePersistence() {
        return DynamicBackupFiltersCreatePersistenceImpl.builder()
                .repositoryProvider(repositoryProvider)
                .build();
    }

}
