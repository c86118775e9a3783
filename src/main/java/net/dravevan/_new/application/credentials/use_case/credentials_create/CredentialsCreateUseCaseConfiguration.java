/*
 * Spring configuration that exposes the credentials-creation use case as a bean. It imports the
 * persistence and validation configurations. It receives the validator factory, the persistence
 * adapter, the event publisher and the discovery backup service through its constructor, and
 * passes all four to the implementation's builder.
 */
package net.dravevan._new.application.credentials.use_case.credentials_create;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;
import net.dravevan._new.application.credentials.adapter.persistence.cfg.CredentialsPersistenceConfiguration;
import net.dravevan._new.application.credentials.use_case.credentials_create.validation.CredentialsCreateCommandValidatorFactory;
import net.dravevan._new.application.credentials.use_case.credentials_create.validation.cfg.ValidationCredentialsConfiguration;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@AllArgsConstructor
@Configuration
@Import({CredentialsPersistenceConfiguration.class, ValidationCredentialsConfiguration.class})
public class CredentialsCreateUseCaseConfiguration {

    @NonNull
    private final CredentialsCreateCommandValidatorFactory commandValidatorFactory;
    @NonNull
    private final CredentialsPersistence credentialsPersistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final DiscoveryBackupService discoveryBackupService;

    // The bean is typed as the interface, so callers depend on CredentialsCreateUseCase and not on
    // the implementation, whose constructor is package-private.
    @Bean
    CredentialsCreateUseCase createCredentialsUseCase() {
        return CredentialsCreateUseCaseImpl.builder()
                .commandValidatorFactory(commandValidatorFactory)
                .credentialsPersistence(credentialsPersistence)
                .discoveryBackupService(discoveryBackupService)
                .eventPublisher(eventPublisher)
                .build();
    }
}
