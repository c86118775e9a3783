/*
 * Spring configuration that wires the device history-job read path: the persistence bean wraps the
 * injected RepositoryProvider, and the use-case bean wraps that persistence bean.
 */
package net.dravevan.service.priv.impl.device.history;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.service.priv.impl.device.history.adapter.persistence.DeviceHistoryJobGetPersistence;
import net.dravevan.service.priv.impl.device.history.adapter.persistence.DeviceHistoryJobGetPersistenceImpl;
import net.dravevan.service.priv.impl.device.history.domain.DeviceHistoryJobGetUseCase;
import net.dravevan.service.priv.impl.device.history.domain.DeviceHistoryJobGetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class DeviceHistoryJobGetUseCaseConfiguration {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Bean
    DeviceHistoryJobGetUseCase deviceHistoryJobGetUseCase() {
        // Because this is a full @Configuration class, Spring proxies it, so this call returns the
        // container's singleton persistence bean rather than building a second instance.
        return new DeviceHistoryJobGetUseCaseImpl(deviceHistoryJobGetPersistence());
    }

    @Bean
    DeviceHistoryJobGetPersistence deviceHistoryJobGetPersistence() {
        return new DeviceHistoryJobGetPersistenceImpl(repositoryProvider);
    }
}
