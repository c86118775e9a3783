/*
 * Registers the use case that lists preset previews as a Spring bean. It is built from the push
 * persistence and CoreApi, and Lombok null-checks both at construction.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListUseCase;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListUseCaseImpl;
import net.dravevan.business.core.CoreApi;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class GetPushPresetPreviewsUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;
    @NonNull
    private final CoreApi coreApi;

    /**
     * The bean is named getPushPresetPreviewsUseCase while its type is
     * PushPresetPreviewListUseCase. Injection by type is unaffected, but lookups by name must use
     * the method name.
     */
    @Bean
        /* package-private */ PushPresetPreviewListUseCase getPushPresetPreviewsUseCase() {
        return PushPresetPreviewListUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .coreApi(coreApi)
                .build();
    }
}
