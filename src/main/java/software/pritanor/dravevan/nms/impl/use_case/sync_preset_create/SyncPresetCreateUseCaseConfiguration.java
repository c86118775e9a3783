/*
 * Declares a Spring configuration that builds the one SyncPresetCreateUseCase bean from four
 * injected collaborators. It imports ValidationConfiguration so that the
 * CreateCommandValidatorFactory it needs exists in the context.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync_preset_create;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.CreateCommandValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.cfg.ValidationConfiguration;
import software.pritanor.dravevan.nms.spi.scheduler.NmsSyncScheduler;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateUseCase;

@Configuration
@RequiredArgsConstructor
@Import(ValidationConfiguration.class)
public class SyncPresetCreateUseCaseConfiguration {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncPresetPersistence persistence;

    @NonNull
    private final NmsSyncScheduler nmsSyncScheduler;

    @NonNull
    private final CreateCommandValidatorFactory createCommandValidatorFactory;

    @Bean
    SyncPresetCreateUseCase createSyncPresetUseCase() {
        // Each dependency is handed straight to the implementation's builder, and build() runs the
        // implementation's own null checks, so an unset field fails when the bean is created.
        return SyncPresetCreateUseCaseImpl.builder()
                .eventPublisher(this.eventPublisher)
                .persistence(this.persistence)
                .nmsSyncScheduler(this.nmsSyncScheduler)
                .commandValidatorFactory(this.createCommandValidatorFactory)
                .build();
    }

}
