/*
 * Registers the use case that gets a detailed push preset as a Spring bean. It is built from the
 * push persistence and CoreApi, and Lombok rejects null for either at construction.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_get.detailed.GetPushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_get.detailed.GetPushPresetUseCaseImpl;
import net.dravevan.business.core.CoreApi;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class GetPushPresetUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;
    @NonNull
    private final CoreApi coreApi;

    /**
     * This method is package-private yet still processed by Spring. Its name,
     * getPushPresetUseCase, is the bean name.
     */
    @Bean
        /* package-private */ GetPushPresetUseCase getPushPresetUseCase() {
        return GetPushPresetUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .coreApi(coreApi)
                .build();
    }
}
