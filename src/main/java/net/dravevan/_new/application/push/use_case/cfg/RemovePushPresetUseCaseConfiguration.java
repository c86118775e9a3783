/*
 * Spring configuration that builds the RemovePushPresetUseCase bean from three collaborators
 * injected through the constructor: push persistence, the internal push service and the core API.
 * Unlike the create and update configurations, it does not import PushPersistenceConfiguration. A
 * PushPersistence bean must therefore already be registered in the context for constructor
 * injection to succeed.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_delete.RemovePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_delete.RemovePushPresetUseCaseImpl;
import net.dravevan.business.core.CoreApi;
import net.dravevan.system.service.impl.InternalPushService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RemovePushPresetUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;
    @NonNull
    private final InternalPushService internalPushService;
    @NonNull
    private final CoreApi coreApi;

    /**
     * Lombok null checks on each parameter stop the configuration from being created, throwing a
     * NullPointerException before any field is set.
     */
    public RemovePushPresetUseCaseConfiguration(
            @NonNull final PushPersistence pushPersistence,
            @NonNull final InternalPushService internalPushService,
            @NonNull final CoreApi coreApi) {

        this.pushPersistence = pushPersistence;
        this.internalPushService = internalPushService;
        this.coreApi = coreApi;
    }

    @Bean
    RemovePushPresetUseCase removePushPresetUseCase() {
        return RemovePushPresetUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .internalPushService(internalPushService)
                .coreApi(coreApi)
                .build();
    }
}
