/*
 * Registers the use case that gets a push operation result as a Spring bean. Its only dependency
 * is the push persistence.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_get_result.PushOperationResultGetUseCase;
import net.dravevan._new.application.push.use_case.preset_get_result.PushOperationResultGetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class PushOperationResultGetUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;

    /**
     * This method is package-private, so the bean method is not callable from outside this
     * package, though Spring still registers its result.
     */
    @Bean
        /* package-private */ PushOperationResultGetUseCase pushOperationResultGetUseCase() {
        return PushOperationResultGetUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .build();
    }
}
