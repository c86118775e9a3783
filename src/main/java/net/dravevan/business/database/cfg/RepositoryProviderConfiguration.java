/*
 * Exposes a RepositoryProvider bean over every BaseRepository bean in the context. Spring injects
 * these as a collection through the constructor. The collection's order decides which repository
 * lookup returns when several match one class.
 */
package net.dravevan.business.database.cfg;

import java.util.Collection;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.BaseRepository;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RepositoryProviderConfiguration {

    private final Collection<BaseRepository<?>> repositories;

    @Bean
    RepositoryProvider repositoryProvider() {
        return RepositoryProvider.builder()
                .repositories(repositories)
                .build();
    }

    public RepositoryProviderConfiguration(final Collection<BaseRepository<?>> repositories) {
        this.repositories = repositories;
    }
}
