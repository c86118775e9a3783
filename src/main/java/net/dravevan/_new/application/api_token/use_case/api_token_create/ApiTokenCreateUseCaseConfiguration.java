/*
 * Builds the create use case as a Spring bean from three injected collaborators: the token module,
 * the API token persistence adapter and Spring's application event publisher. This bean is the
 * ApiTokenCreateUseCase that the endpoint configuration receives.
 */
package net.dravevan._new.application.api_token.use_case.api_token_create;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.api_token.adapter.persistence.ApiTokenPersistence;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.token.TokenModule;

@Configuration
@RequiredArgsConstructor
public class ApiTokenCreateUseCaseConfiguration {

    @NonNull
    private final TokenModule tokenModule;
    @NonNull
    private final ApiTokenPersistence apiTokenPersistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Bean
    ApiTokenCreateUseCase apiTokenCreateUseCase() {
        return ApiTokenCreateUseCaseImpl.builder()
                .tokenModule(tokenModule)
                .apiTokenPersistence(apiTokenPersistence)
                .eventPublisher(eventPublisher)
                .build();
    }
}
