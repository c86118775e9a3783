/*
 * Spring configuration that builds the accessible-accounts lookup: a persistence adapter backed by
 * the repository provider, and a use case that takes that adapter plus the application event
 * publisher. Both collaborators are injected through the generated constructor, and each bean is
 * assembled with its Lombok builder.
 */
package net.dravevan.service.priv.impl.device.access.account;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.service.priv.impl.device.access.account.adapter.persistence.DeviceAccessibleAccountGetPersistence;
import net.dravevan.service.priv.impl.device.access.account.adapter.persistence.DeviceAccessibleAccountGetPersistenceImpl;
import net.dravevan.service.priv.impl.device.access.account.domain.DeviceAccessibleAccountsGetUseCase;
import net.dravevan.service.priv.impl.device.access.account.domain.DeviceAccessibleAccountsGetUseCaseImpl;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
@Slf4j
public class AccessibleAccountsUseCaseConfiguration {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Bean
    DeviceAccessibleAccountsGetUseCase deviceAccessibleAccountsGetUseCase() {
        return DeviceAccessibleAccountsGetUseCaseImpl.builder()
                .eventPublisher(eventPublisher)
                .getPersistence(getPersistence())
                .build();
    }

    @Bean
    DeviceAccessibleAccountGetPersistence getPersistence() {
        return DeviceAccessibleAccountGetPersistenceImpl.builder()
                .repositoryProvider(repositoryProvider)
                .build();
    }
}
