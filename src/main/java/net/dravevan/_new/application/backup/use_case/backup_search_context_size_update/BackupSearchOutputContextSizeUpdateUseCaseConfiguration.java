/*
 * Builds the context-size update use case bean from persistence and the search processor. The
 * imported configuration supplies the processor, while persistence must be defined elsewhere in
 * the context.
 */
package net.dravevan._new.application.backup.use_case.backup_search_context_size_update;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.persistence.BackupPersistence;
import net.dravevan._new.infrastructure.search.SearchProcessor;
import net.dravevan._new.infrastructure.search.cfg.SearchProcessorConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(SearchProcessorConfiguration.class)
public class BackupSearchOutputContextSizeUpdateUseCaseConfiguration {

    @NonNull
    private final BackupPersistence persistence;
    @NonNull
    private final SearchProcessor searchProcessor;

    /**
     * The bean is named updateBackupSearchOutputContextSizeUseCase, and callers see it only
     * through the interface.
     */
    @Bean
    BackupSearchOutputContextSizeUpdateUseCase updateBackupSearchOutputContextSizeUseCase() {
        return BackupSearchOutputContextSizeUpdateUseCaseImpl.builder()
                .persistence(persistence)
                .searchProcessor(searchProcessor)
                .build();
    }

    /**
     * Single constructor used for injection, with Lombok null checks on both parameters.
     */
    public BackupSearchOutputContextSizeUpdateUseCaseConfiguration(@NonNull final BackupPersistence persistence, @NonNull final SearchProcessor searchProcessor) {
        this.persistence = persistence;
        this.searchProcessor = searchProcessor;
    }
}
