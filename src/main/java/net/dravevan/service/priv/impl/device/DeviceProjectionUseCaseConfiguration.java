/*
 * Spring configuration that wires the device projection stack: a persistence adapter built on the
 * repository provider, and a use case built on that adapter and the OpManagement component. Both
 * dependencies arrive through the Lombok-generated constructor.
 */
package net.dravevan.service.priv.impl.device;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.OpManagement;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.service.priv.impl.device.adapter.persistence.DeviceProjectionPersistence;
import net.dravevan.service.priv.impl.device.adapter.persistence.DeviceProjectionPersistenceImpl;
import net.dravevan.service.priv.impl.device.domain.DeviceProjectionUseCase;
import net.dravevan.service.priv.impl.device.domain.DeviceProjectionUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class DeviceProjectionUseCaseConfiguration {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final OpManagement opManagement;

    @Bean
    DeviceProjectionPersistence deviceProjectionPersistence() {
        return new DeviceProjectionPersistenceImpl(repositoryProvider);
    }

    @Bean
    DeviceProjectionUseCase deviceProjectionUseCase() {
        // Inside a @Configuration class this call to deviceProjectionPersistence() goes through
        // the Spring proxy, so the use case receives the singleton adapter bean rather than a
        // second instance.
        return new DeviceProjectionUseCaseImpl(deviceProjectionPersistence(), opManagement);
    }
}
