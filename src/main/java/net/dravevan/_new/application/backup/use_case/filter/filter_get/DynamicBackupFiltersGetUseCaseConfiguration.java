/*
 * Spring configuration that wires the account-scoped filter lookup. The persistence bean is built
 * from the injected repository provider, and the use case bean wraps that persistence.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_get;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.persistence.filter.DynamicBackupFiltersGetPersistence;
import net.dravevan._new.application.backup.adapter.persistence.filter.DynamicBackupFiltersGetPersistenceImpl;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class DynamicBackupFiltersGetUseCaseConfiguration {
    @NonNull
    private final RepositoryProvider repoProvider;

    @Bean
    DynamicBackupFiltersGetUseCase dynamicBackupFiltersGetUseCase() {
        // Inside a @Configuration class this call goes through the Spring proxy, so the use case
        // receives the container's singleton persistence bean rather than a second instance.
        return DynamicBackupFiltersGetUseCaseImpl.builder().getPersistence(dynamicBackupFiltersGetPersistence()).build();
    }

    @Bean
    DynamicBackupFiltersGetPersistence dynamicBackupFiltersGetPersistence() {
        return DynamicBackupFiltersGetPersistenceImpl.builder().repoProvider(repoProvider).build();
    }
}
