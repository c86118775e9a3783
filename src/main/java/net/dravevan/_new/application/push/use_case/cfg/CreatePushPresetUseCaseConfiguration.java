/*
 * Spring configuration that builds the CreatePushPresetUseCase bean from two collaborators
 * injected through the constructor. Importing PushPersistenceConfiguration registers that
 * configuration, so the PushPersistence passed to the constructor can come from it. Spring
 * resolves both constructor arguments before it calls the @Bean method.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.adapter.persistence.cfg.PushPersistenceConfiguration;
import net.dravevan._new.application.push.use_case.preset_create.CreatePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_create.CreatePushPresetUseCaseImpl;
import net.dravevan.system.service.impl.InternalPushService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(PushPersistenceConfiguration.class)
public class CreatePushPresetUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;
    @NonNull
    private final InternalPushService internalPushService;

    public CreatePushPresetUseCaseConfiguration(
            @NonNull final PushPersistence pushPersistence,
            @NonNull final InternalPushService internalPushService) {

        this.pushPersistence = pushPersistence;
        this.internalPushService = internalPushService;
    }

    @Bean
    CreatePushPresetUseCase createPushPresetUseCase() {
        return CreatePushPresetUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .internalPushService(internalPushService)
                .build();
    }
}
