/*
 * Provides the custom-push run use case as a Spring bean from the push persistence and a
 * CoreAdapter. Unlike the sibling configurations, it takes that adapter from the infrastructure
 * package rather than CoreApi, and both dependencies arrive through the Lombok constructor.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.operation_start_custom.RunCustomPushUseCase;
import net.dravevan._new.application.push.use_case.operation_start_custom.RunCustomPushUseCaseImpl;
import net.dravevan._new.infrastructure.core_3.CoreAdapter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class RunCustomPushUseCaseConfiguration {

    @NonNull
    private final CoreAdapter coreAdapter;
    @NonNull
    private final PushPersistence pushPersistence;

    @Bean
    RunCustomPushUseCase runCustomPushUseCase() {
        // This builder names its persistence setter persistence rather than pushPersistence, as
        // the other use case configurations do.
        return RunCustomPushUseCaseImpl.builder()
                .coreAdapter(coreAdapter)
                .persistence(pushPersistence)
                .build();
    }

}
