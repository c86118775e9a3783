/*
 * Spring configuration that assembles the UpdatePushPresetUseCase bean from push persistence, the
 * internal push service and the core API. Like the create configuration, it imports
 * PushPersistenceConfiguration, so that configuration is registered whenever this one is. All
 * three arguments are resolved by constructor injection before Spring calls the @Bean method.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.adapter.persistence.cfg.PushPersistenceConfiguration;
import net.dravevan._new.application.push.use_case.preset_update.UpdatePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_update.UpdatePushPresetUseCaseImpl;
import net.dravevan.business.core.CoreApi;
import net.dravevan.system.service.impl.InternalPushService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(PushPersistenceConfiguration.class)
public class UpdatePushPresetUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;
    @NonNull
    private final InternalPushService internalPushService;
    @NonNull
    private final CoreApi coreApi;

    /**
     * Lombok adds one null check per parameter. A null collaborator raises a NullPointerException
     * whose message names that parameter.
     */
    public UpdatePushPresetUseCaseConfiguration(
            @NonNull final PushPersistence pushPersistence,
            @NonNull final InternalPushService internalPushService,
            @NonNull final CoreApi coreApi) {
        this.pushPersistence = pushPersistence;
        this.internalPushService = internalPushService;
        this.coreApi = coreApi;
    }

    @Bean
    UpdatePushPresetUseCase updatePushPresetUseCase() {
        return UpdatePushPresetUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .internalPushService(internalPushService)
                .coreApi(coreApi)
                .build();
    }
}
