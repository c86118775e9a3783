/*
 * Registers the read path for dynamic backup filters as two singleton beans: a use case and the
 * persistence adapter it reads through, built over the injected RepositoryProvider. No event
 * publisher is wired in, unlike the create, update and delete configurations.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DynamicBackupFiltersGetPersistence;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DynamicBackupFiltersGetPersistenceImpl;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.DynamicBackupFiltersGetUseCase;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.DynamicBackupFiltersGetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class DynamicBackupFiltersGetUseCaseConfiguration {

    @NonNull
    private final RepositoryProvider repoProvider;

    @Bean
    DynamicBackupFiltersGetUseCase dynamicBackupFiltersGetUseCase() {
        return DynamicBackupFiltersGetUseCaseImpl.builder()
                .getPersistence(dynamicBackupFiltersGetPersistence())
                .build();
    }

    @Bean
    DynamicBackupFiltersGetPersistence dynamicBackupFiltersGetPersistence() {
        return DynamicBackupFiltersGetPersistenceImpl.builder()
                .repoProvider(repoProvider)
                .build();
    }
}
