/*
 * Registers the credentials description update use case as a Spring bean, built from the
 * persistence adapter and event publisher injected here.
 */
package net.dravevan._new.application.credentials.use_case.credentials_update;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class CredentialsDescriptionUpdateUseCasesConfiguration {

    @NonNull
    private final CredentialsPersistence credentialsPersistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Bean
    CredentialsDescriptionUpdateUseCase updateCredentialsDescriptionUseCase() {
        // Returned as the interface type, so callers inject the contract, not the implementation.
        return CredentialsDescriptionUpdateUseCaseImpl.builder()
                .credentialsPersistence(credentialsPersistence)
                .eventPublisher(eventPublisher)
                .build();
    }
}
