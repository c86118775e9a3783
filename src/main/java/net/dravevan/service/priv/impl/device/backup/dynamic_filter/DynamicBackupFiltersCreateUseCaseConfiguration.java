/*
 * Assembles the create path for dynamic backup filters: a use case that receives Spring's
 * ApplicationEventPublisher and a persistence adapter built over the injected RepositoryProvider.
 * Both dependencies arrive through the Lombok-generated constructor, where @NonNull makes a null
 * argument throw NullPointerException. Nothing is published here; the publisher is only handed on
 * to the use case.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DynamicBackupFiltersCreatePersistence;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DynamicBackupFiltersCreatePersistenceImpl;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.DynamicBackupFiltersCreateUseCase;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.DynamicBackupFiltersCreateUseCaseImpl;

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
