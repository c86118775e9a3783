/*
 * Registers the API token delete use case as a Spring bean, built from the token persistence
 * adapter and event publisher that Spring injects through the constructor.
 */
package net.dravevan._new.application.api_token.use_case.api_token_delete;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.api_token.adapter.persistence.ApiTokenPersistence;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ApiTokenDeleteUseCaseConfiguration {

    /**
     * Lombok adds a null check for this field to the generated constructor.
     */
    @NonNull
    private final ApiTokenPersistence apiTokenPersistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Bean
    ApiTokenDeleteUseCase apiTokenDeleteUseCase() {
        // The bean is exposed under the interface type.
        return ApiTokenDeleteUseCaseImpl.builder()
                .apiTokenPersistence(apiTokenPersistence)
                .eventPublisher(eventPublisher)
                .build();
    }
}
