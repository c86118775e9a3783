/*
 * Registers two Spring beans built from four injected, non-null collaborators: the adapter that
 * turns zone connector changes into core discovery, and the listener that feeds it.
 */
package net.dravevan._new.infrastructure.core;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan.business.core.CoreApi;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@AllArgsConstructor
@Configuration
public class CoreApiAdapterConfiguration {

    @NonNull
    private final CoreApi coreApi;
    @NonNull
    private final RepositoryProvider repositoryProvider;
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;
    @NonNull
    private final DeviceMapper deviceMapper;

    @Bean
    CoreAdapter coreApiAdapter() {
        return CoreApiAdapter.builder()
                             .coreApi(coreApi)
                             .repositoryProvider(repositoryProvider)
                             .deviceDatabaseService(deviceDatabaseService)
                             .deviceMapper(deviceMapper)
                             .build();
    }

    @Bean
    CoreEventListener coreEventListener() {
        // Because the class is a @Configuration, Spring's default proxying makes this call return
        // the existing adapter bean rather than build a second one.
        return CoreEventListener.builder().coreAdapter(coreApiAdapter()).build();
    }

}
