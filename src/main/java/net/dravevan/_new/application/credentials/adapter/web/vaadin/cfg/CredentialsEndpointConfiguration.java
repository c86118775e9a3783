/*
 * Wires the credentials endpoint into Spring: the four use-case beans arrive through the
 * constructor Lombok generates, and one bean method assembles the implementation from them with
 * its builder.
 */
package net.dravevan._new.application.credentials.adapter.web.vaadin.cfg;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.credentials.adapter.web.vaadin.CredentialsEndpoint;
import net.dravevan._new.application.credentials.adapter.web.vaadin.CredentialsEndpointImpl;
import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateUseCase;
import net.dravevan._new.application.credentials.use_case.credentials_delete.CredentialsDeleteUseCase;
import net.dravevan._new.application.credentials.use_case.credentials_secured.CredentialsEnableHighSecurityModeUseCase;
import net.dravevan._new.application.credentials.use_case.credentials_update.CredentialsDescriptionUpdateUseCase;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class CredentialsEndpointConfiguration {

    @NonNull
    private final CredentialsCreateUseCase credentialsCreateUseCase;
    @NonNull
    private final CredentialsDeleteUseCase credentialsDeleteUseCase;
    @NonNull
    private final CredentialsDescriptionUpdateUseCase credentialsDescriptionUpdateUseCase;
    @NonNull
    private final CredentialsEnableHighSecurityModeUseCase credentialsEnableHighSecurityModeUseCase;


    /**
     * The bean is exposed under the interface type, so consumers depend on CredentialsEndpoint,
     * and every use-case field must be passed to the builder or build() fails on its null check.
     */
    @Bean
    CredentialsEndpoint credentialsEndpoint() {
        return CredentialsEndpointImpl.builder()
                .credentialsCreateUseCase(credentialsCreateUseCase)
                .credentialsDeleteUseCase(credentialsDeleteUseCase)
                .credentialsDescriptionUpdateUseCase(credentialsDescriptionUpdateUseCase)
                .credentialsEnableHighSecurityModeUseCase(credentialsEnableHighSecurityModeUseCase)
                .build();
    }

}
