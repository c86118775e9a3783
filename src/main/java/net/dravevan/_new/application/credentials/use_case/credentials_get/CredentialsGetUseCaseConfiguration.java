/*
 * Registers a Spring bean of type CredentialsGetUseCase, built through CredentialsGetUseCaseImpl's
 * builder with the CredentialsPersistence that Spring passes to this configuration's constructor.
 */
package net.dravevan._new.application.credentials.use_case.credentials_get;

import lombok.NonNull;

import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CredentialsGetUseCaseConfiguration {

    @NonNull
    private final CredentialsPersistence persistence;

    @Bean
    CredentialsGetUseCase credentialsGetUseCase() {
        return CredentialsGetUseCaseImpl.builder()
                .persistence(this.persistence)
                .build();
    }

    /**
     * Spring supplies the persistence bean here; a null argument throws NullPointerException
     * before the field is assigned, so the bean method always sees a non-null value.
     */
    public CredentialsGetUseCaseConfiguration(@NonNull final CredentialsPersistence persistence) {
        if (persistence == null) {
            throw new NullPointerException("persistence is marked non-null but is null");
        }
        this.persistence = persistence;
    }
}
