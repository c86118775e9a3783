/*
 * Creates the ApiTokenPersistence bean as an ApiTokenPersistenceImpl built from the
 * RepositoryProvider and ModelMapper that Spring injects through the Lombok-generated constructor,
 * which checks both fields for null because they are marked NonNull.
 */
package net.dravevan._new.application.api_token.adapter.persistence.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.api_token.adapter.persistence.ApiTokenPersistence;
import net.dravevan._new.application.api_token.adapter.persistence.impl.ApiTokenPersistenceImpl;
import net.dravevan.data.repository.RepositoryProvider;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ApiTokenPersistenceConfiguration {

    @NonNull
    private final RepositoryProvider repositoryProvider;
    @NonNull
    private final ModelMapper mapper;

    @Bean
    ApiTokenPersistence apiTokenPersistence() {
        // The builder's fields are marked NonNull, so build() throws if either the repository
        // provider or the mapper is null.
        return ApiTokenPersistenceImpl
                .builder()
                .repoProvider(repositoryProvider)
                .mapper(mapper)
                .build();
    }

}
