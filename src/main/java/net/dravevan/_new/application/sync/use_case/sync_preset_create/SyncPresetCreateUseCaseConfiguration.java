/*
 * Spring configuration that exposes SyncPresetCreateUseCase as a bean, assembling
 * SyncPresetCreateUseCaseImpl from four injected dependencies. Lombok's @RequiredArgsConstructor
 * generates a constructor over the final fields, which Spring uses for injection, and @NonNull
 * adds null checks to it. Importing ValidationConfiguration brings its beans into the same
 * context.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_create;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.adapter.scheduler.NmsSyncScheduler;
import net.dravevan._new.application.sync.use_case.command.validation.CreateCommandValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.cfg.ValidationConfiguration;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@RequiredArgsConstructor
@Import({ValidationConfiguration.class})
public class SyncPresetCreateUseCaseConfiguration {

    // The bean name defaults to this method's name, createSyncPresetUseCase.
    @Bean
    SyncPresetCreateUseCase createSyncPresetUseCase() {
        return SyncPresetCreateUseCaseImpl.builder()
                .eventPublisher(eventPublisher)
                .persistence(persistence)
                .nmsSyncScheduler(nmsSyncScheduler)
                .commandValidatorFactory(createCommandValidatorFactory)
                .build();
    }

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncPresetPersistence persistence;

    @NonNull
    private final NmsSyncScheduler nmsSyncScheduler;

    // Passed to the builder under the name commandValidatorFactory.
    @NonNull
    private final CreateCommandValidatorFactory createCommandValidatorFactory;

}
