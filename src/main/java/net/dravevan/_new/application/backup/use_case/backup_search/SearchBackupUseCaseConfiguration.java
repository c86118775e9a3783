/*
 * Builds the backup search use case bean from persistence, the search processor and the request
 * validator. The two imported configurations supply the processor and the validator. The
 * persistence bean has to be provided by some other part of the context.
 */
package net.dravevan._new.application.backup.use_case.backup_search;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.persistence.BackupPersistence;
import net.dravevan._new.application.backup.use_case.command.validation.BackupSearchRequestValidator;
import net.dravevan._new.application.backup.use_case.command.validation.cfg.BackupCommandsValidationConfiguration;
import net.dravevan._new.infrastructure.search.SearchProcessor;
import net.dravevan._new.infrastructure.search.cfg.SearchProcessorConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Without these imports the constructor could not be satisfied, because the processor and
 * validator beans would be missing.
 */
@Configuration
@Import({SearchProcessorConfiguration.class, BackupCommandsValidationConfiguration.class})
public class SearchBackupUseCaseConfiguration {

    @NonNull
    private final BackupPersistence persistence;
    @NonNull
    private final SearchProcessor searchProcessor;
    @NonNull
    private final BackupSearchRequestValidator backupSearchRequestValidator;

    // The bean is named after this method, searchBackupUseCase. Its type is the interface, so
    // callers see only the search operation.
    @Bean
    BackupSearchUseCase searchBackupUseCase() {
        return BackupSearchUseCaseImpl.builder()
                .persistence(persistence)
                .searchProcessor(searchProcessor)
                .backupSearchRequestValidator(backupSearchRequestValidator)
                .build();
    }

    // Spring injects through this single constructor, and Lombok adds null checks that throw
    // NullPointerException when any dependency is missing.
    public SearchBackupUseCaseConfiguration(@NonNull final BackupPersistence persistence, @NonNull final SearchProcessor searchProcessor, @NonNull final BackupSearchRequestValidator backupSearchRequestValidator) {
        this.persistence = persistence;
        this.searchProcessor = searchProcessor;
        this.backupSearchRequestValidator = backupSearchRequestValidator;
    }
}
