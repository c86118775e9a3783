/*
 * Registers the stop-push use case, built from the injected core API and push persistence. The
 * field order fixes the parameter order of the Lombok-generated constructor, and Spring resolves
 * those parameters by type.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.operation_stop.StopPushUseCase;
import net.dravevan._new.application.push.use_case.operation_stop.StopPushUseCaseImpl;
import net.dravevan.business.core.CoreApi;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AllArgsConstructor
@Configuration
public class StopPushUseCaseConfiguration {

    /**
     * A null value stops the configuration from being created, because Lombok adds a null check to
     * the constructor.
     */
    @NonNull
    private final CoreApi coreApi;
    @NonNull
    private final PushPersistence pushPersistence;

    @Bean
    StopPushUseCase stopPushUseCase() {
        return StopPushUseCaseImpl.builder()
                .coreApi(coreApi)
                .pushPersistence(pushPersistence)
                .build();
    }

}
