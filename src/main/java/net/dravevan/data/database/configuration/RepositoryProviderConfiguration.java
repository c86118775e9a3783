/*
 * Collects every BaseRepository bean in the context into one RepositoryProvider bean.
 */
package net.dravevan.data.database.configuration;

import java.util.Collection;

import lombok.RequiredArgsConstructor;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@RequiredArgsConstructor
@Configuration
public class RepositoryProviderConfiguration {

    /**
     * Spring fills this with all beans assignable to BaseRepository.
     */
    private final Collection<BaseRepository<?>> repositories;

    @Bean
    RepositoryProvider repositoryProvider() {
        // The raw cast drops the element type before the collection is handed to the builder.
        return RepositoryProvider.builder()
                .repositories((Collection) repositories)
                .build();
    }
}
