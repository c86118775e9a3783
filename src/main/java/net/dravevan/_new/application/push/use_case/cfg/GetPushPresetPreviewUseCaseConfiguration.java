/*
 * Registers the single-preset preview use case as a Spring bean. It wires in the push persistence
 * and CoreApi, and Lombok null-checks both in the generated constructor.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_get.preview.GetPushPresetPreviewUseCase;
import net.dravevan._new.application.push.use_case.preset_get.preview.GetPushPresetPreviewUseCaseImpl;
import net.dravevan.business.core.CoreApi;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class GetPushPresetPreviewUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;
    /**
     * This is the second required dependency, and it reaches the use case through the builder's
     * coreApi property.
     */
    @NonNull
    private final CoreApi coreApi;

    @Bean
        /* package-private */ GetPushPresetPreviewUseCase getPushPresetPreviewUseCase() {
        // The builder gets exactly the two fields above, and no other state is shared with the use
        // case.
        return GetPushPresetPreviewUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .coreApi(coreApi)
                .build();
    }
}
