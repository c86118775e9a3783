/*
 * Spring configuration that wires credentials persistence, the application event publisher and the
 * discovery backup service into the credential-delete use case.
 */
package net.dravevan._new.application.credentials.use_case.credentials_delete;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class CredentialsDeleteUseCaseConfiguration {

    @NonNull
    private final CredentialsPersistence credentialsPersistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final DiscoveryBackupService discoveryBackupService;

    /**
     * The bean is named deleteCredentialsUseCase after this method; each dependency goes through
     * unchanged to the implementation's builder.
     */
    @Bean
    CredentialsDeleteUseCase deleteCredentialsUseCase() {
        return CredentialsDeleteUseCaseImpl.builder()
                .credentialsPersistence(credentialsPersistence)
                .eventPublisher(eventPublisher)
                .discoveryBackupService(discoveryBackupService)
                .build();
    }
}
