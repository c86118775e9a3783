/*
 * Spring configuration for the device-scoped filter lookup, built like the account-scoped one. The
 * persistence bean takes the injected repository provider, and the use case bean is built around
 * that persistence.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_list;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.persistence.filter.DeviceDynamicBackupFiltersGetPersistence;
import net.dravevan._new.application.backup.adapter.persistence.filter.DeviceDynamicBackupFiltersGetPersistenceImpl;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class DeviceDynamicBackupFilterGetUseCaseConfiguration {
    /**
     * Injected through the Lombok-generated constructor, which throws NullPointerException if
     * Spring passes null.
     */
    @NonNull
    private final RepositoryProvider repoProvider;

    @Bean
    DeviceDynamicBackupFiltersGetUseCase deviceDynamicBackupFiltersGetUseCase() {
        // Because this call goes through the @Configuration proxy, the persistence passed in is
        // the same singleton bean the container exposes under that method's name.
        return DeviceDynamicBackupFiltersGetUseCaseImpl.builder()
                .getPersistence(deviceDynamicBackupFiltersGetPersistence()).build();
    }

    @Bean
    DeviceDynamicBackupFiltersGetPersistence deviceDynamicBackupFiltersGetPersistence() {
        return DeviceDynamicBackupFiltersGetPersistenceImpl.builder().repoProvider(repoProvider).build();
    }
}
