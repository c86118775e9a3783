/*
 * Spring configuration that builds the sync preset update use case. Spring injects the event
 * publisher, preset persistence, scheduler, sync operation register and update validator factory
 * through the Lombok-generated constructor. The single bean method passes each of them into the
 * implementation's builder. Importing the validation configuration makes the validator factory
 * available for injection here.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync_preset_update;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.UpdateCommandValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.cfg.ValidationConfiguration;
import software.pritanor.dravevan.nms.spi.scheduler.NmsSyncScheduler;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_update.SyncPresetUpdateUseCase;

/**
 * Configuration for beans used in sync preset update use case implementation.
 */
@Configuration
@Import(ValidationConfiguration.class)
@AllArgsConstructor
public class SyncPresetUpdateUseCaseConfiguration {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncPresetPersistence persistence;

    @NonNull
    private final NmsSyncScheduler nmsSyncScheduler;

    @NonNull
    private final SyncOperationRegister importOperationRegister;

    @NonNull
    private final UpdateCommandValidatorFactory updateCommandValidatorFactory;

    /**
     * Registered under the interface type, so consumers inject the use case abstraction rather
     * than the implementation.
     */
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
