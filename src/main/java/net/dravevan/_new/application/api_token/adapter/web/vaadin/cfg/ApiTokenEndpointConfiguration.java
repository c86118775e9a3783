/*
 * Registers the API token web endpoint as a Spring bean and hands it the create, update, delete
 * and list use cases plus the shared ModelMapper. Spring supplies those five collaborators through
 * the Lombok-generated constructor. Because the fields are @NonNull, that constructor throws a
 * NullPointerException on any null argument, so a missing dependency fails context startup instead
 * of yielding a half-wired endpoint.
 */
package net.dravevan._new.application.api_token.adapter.web.vaadin.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.api_token.adapter.web.vaadin.ApiTokenEndpoint;
import net.dravevan._new.application.api_token.adapter.web.vaadin.ApiTokenEndpointImpl;
import net.dravevan._new.application.api_token.use_case.api_token_create.ApiTokenCreateUseCase;
import net.dravevan._new.application.api_token.use_case.api_token_delete.ApiTokenDeleteUseCase;
import net.dravevan._new.application.api_token.use_case.api_token_list.ApiTokenListUseCase;
import net.dravevan._new.application.api_token.use_case.api_token_update.ApiTokenUpdateUseCase;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ApiTokenEndpointConfiguration {

    @NonNull
    private final ApiTokenCreateUseCase apiTokenCreateUseCase;
    @NonNull
    private final ApiTokenUpdateUseCase apiTokenUpdateUseCase;
    @NonNull
    private final ApiTokenDeleteUseCase apiTokenDeleteUseCase;
    @NonNull
    private final ApiTokenListUseCase apiTokenListUseCase;
    @NonNull
    private final ModelMapper modelMapper;

    /**
     * The bean is exposed under the ApiTokenEndpoint interface type, so injection points see only
     * that interface. Spring names the bean after this method.
     */
    @Bean
    ApiTokenEndpoint apiTokenEndpoint() {
        // Each collaborator goes through its own builder setter, so the endpoint holds the same
        // instances that Spring injected into this configuration.
        return ApiTokenEndpointImpl.builder()
                .apiTokenCreateUseCase(apiTokenCreateUseCase)
                .apiTokenUpdateUseCase(apiTokenUpdateUseCase)
                .apiTokenDeleteUseCase(apiTokenDeleteUseCase)
                .apiTokenListUseCase(apiTokenListUseCase)
                .modelMapper(modelMapper)
                .build();
    }
}
