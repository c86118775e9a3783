/*
 * Registers a Spring bean of type CredentialsListUseCase, built through
 * CredentialsListUseCaseImpl's builder with the CredentialsPersistence that Spring passes to this
 * configuration's constructor.
 */
package net.dravevan._new.application.credentials.use_case.credentials_list;

import lombok.NonNull;

import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CredentialsListUseCaseConfiguration {

    @NonNull
    private final CredentialsPersistence persistence;

    @Bean
    CredentialsListUseCase credentialsListUseCase() {
        return CredentialsListUseCaseImpl.builder()
                .persistence(this.persistence)
                .build();
    }

    /**
     * Spring supplies the persistence bean here; a null argument throws NullPointerException
     * before assignment, so credentialsListUseCase() never builds the use case with a null
     * persistence.
     */
    public CredentialsListUseCaseConfiguration(@NonNull final CredentialsPersistence persistence) {
        if (persistence == null) {
            throw new NullPointerException("persistence is marked non-null but is null");
        }
        this.persistence = persistence;
    }
}
