/*
 * Spring configuration that exposes the list use case as a bean, built from the persistence
 * adapter that Spring injects through the Lombok-generated constructor.
 */
package net.dravevan._new.application.api_token.use_case.api_token_list;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.api_token.adapter.persistence.ApiTokenPersistence;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ApiTokenListUseCaseConfiguration {

    /**
     * Lombok adds a null check for this field in the constructor.
     */
    @NonNull
    private final ApiTokenPersistence apiTokenPersistence;

    @Bean
    ApiTokenListUseCase apiTokenListUseCase() {
        return ApiTokenListUseCaseImpl.builder().apiTokenPersistence(this.apiTokenPersistence).build();
    }
}
