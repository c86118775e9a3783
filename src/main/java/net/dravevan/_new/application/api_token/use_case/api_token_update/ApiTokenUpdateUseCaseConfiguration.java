/*
 * Spring configuration that registers the update use case as a bean, wiring in the token
 * persistence adapter and Spring's event publisher, both received through the Lombok-generated
 * constructor.
 */
package net.dravevan._new.application.api_token.use_case.api_token_update;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.api_token.adapter.persistence.ApiTokenPersistence;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ApiTokenUpdateUseCaseConfiguration {

    @NonNull
    private final ApiTokenPersistence apiTokenPersistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Bean
    ApiTokenUpdateUseCase apiTokenUpdateUseCase() {
        return ApiTokenUpdateUseCaseImpl.builder()
                .apiTokenPersistence(this.apiTokenPersistence)
                .eventPublisher(this.eventPublisher)
                .build();
    }
}
