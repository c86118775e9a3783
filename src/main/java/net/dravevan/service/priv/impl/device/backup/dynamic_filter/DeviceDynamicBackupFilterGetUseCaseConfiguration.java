/*
 * Registers the device-level dynamic backup filter read path with Spring as two beans: a use case
 * built over a persistence adapter, which holds the injected RepositoryProvider. Spring first
 * builds the class through the Lombok-generated constructor and then calls the bean methods. The
 * use case method reaches its adapter by calling the sibling bean method.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DeviceDynamicBackupFiltersGetPersistence;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DeviceDynamicBackupFiltersGetPersistenceImpl;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.DeviceDynamicBackupFiltersGetUseCase;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.DeviceDynamicBackupFiltersGetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class DeviceDynamicBackupFilterGetUseCaseConfiguration {

    @NonNull
    private final RepositoryProvider repoProvider;

    @Bean
    DeviceDynamicBackupFiltersGetUseCase deviceDynamicBackupFiltersGetUseCase() {
        // @Configuration classes are proxied by default, so the adapter call below returns the
        // container's singleton rather than building a second instance.
        return DeviceDynamicBackupFiltersGetUseCaseImpl.builder()
                .getPersistence(deviceDynamicBackupFiltersGetPersistence())
                .build();
    }

    @Bean
    DeviceDynamicBackupFiltersGetPersistence deviceDynamicBackupFiltersGetPersistence() {
        return DeviceDynamicBackupFiltersGetPersistenceImpl.builder()
                .repoProvider(repoProvider)
                .build();
    }
}
