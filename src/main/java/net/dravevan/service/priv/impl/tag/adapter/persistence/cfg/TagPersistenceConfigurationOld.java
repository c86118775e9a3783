/*
 * A Spring configuration that registers the TagProjectionPersistence bean, backed by
 * TagProjectionPersistenceImpl and given the injected RepositoryProvider.
 */
package net.dravevan.service.priv.impl.tag.adapter.persistence.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.service.priv.impl.tag.adapter.persistence.TagProjectionPersistence;
import net.dravevan.service.priv.impl.tag.adapter.persistence.TagProjectionPersistenceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class TagPersistenceConfigurationOld {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Bean
    TagProjectionPersistence tagProjectionPersistence() {
        return new TagProjectionPersistenceImpl(repositoryProvider);
    }

}
