/*
 * Spring configuration that assembles the preset-update use case from injected collaborators: the
 * event publisher, preset persistence, the sync scheduler, the operation register and a validator
 * factory. Importing ValidationConfiguration registers that configuration class along with this
 * one. The bean method passes these collaborators to the implementation's builder and exposes the
 * result as the interface type.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_update;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.adapter.scheduler.NmsSyncScheduler;
import net.dravevan._new.application.sync.use_case.SyncOperationRegister;
import net.dravevan._new.application.sync.use_case.command.validation.UpdateCommandValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.cfg.ValidationConfiguration;

import org.modelmapper.ModelMapper;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@RequiredArgsConstructor
@Import(ValidationConfiguration.class)
public class SyncPresetUpdateUseCaseConfiguration {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncPresetPersistence persistence;

    @NonNull
    private final NmsSyncScheduler nmsSyncScheduler;

    @NonNull
    private final ModelMapper modelMapper;

    @NonNull
    private final SyncOperationRegister importOperationRegister;

    /**
     * This factory goes into the builder's commandValidatorFactory property, so the implementation
     * knows it under that name rather than this field's name.
     */
    @NonNull
    private final UpdateCommandValidatorFactory updateCommandValidatorFactory;

    @Bean
    SyncPresetUpdateUseCase updateSyncPresetUseCase() {
        return SyncPresetUpdateUseCaseImpl
                .builder()
                .eventPublisher(eventPublisher)
                .persistence(persistence)
                .nmsSyncScheduler(nmsSyncScheduler)
                .importOperationRegister(importOperationRegister)
                .commandValidatorFactory(updateCommandValidatorFactory)
                .build();
    }
}
