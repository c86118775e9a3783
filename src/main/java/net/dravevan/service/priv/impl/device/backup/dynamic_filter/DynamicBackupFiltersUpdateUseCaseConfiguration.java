/*
 * Wires the update path for dynamic backup filters: the use case gets Spring's
 * ApplicationEventPublisher and a persistence adapter that holds the whole RepositoryProvider.
 * Spring injects both fields through the Lombok-generated constructor, and @NonNull rejects a null
 * argument with NullPointerException before any bean method runs.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DynamicBackupFiltersUpdatePersistence;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DynamicBackupFiltersUpdatePersistenceImpl;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.DynamicBackupFiltersUpdateUseCase;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.DynamicBackupFiltersUpdateUseCaseImpl;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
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
