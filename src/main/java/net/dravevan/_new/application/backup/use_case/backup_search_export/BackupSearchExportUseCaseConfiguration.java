/*
 * Spring configuration that registers the backup search export use case as a bean. The Lombok
 * all-args constructor receives the persistence, search processor, exporter, validator and time
 * formatter from the context, and its NonNull checks fail startup on a null dependency. The bean
 * method hands these five dependencies to the implementation's builder.
 */
package net.dravevan._new.application.backup.use_case.backup_search_export;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.persistence.BackupPersistence;
import net.dravevan._new.application.backup.use_case._internal.TimeFormatter;
import net.dravevan._new.application.backup.use_case._internal.export.BackupExporter;
import net.dravevan._new.application.backup.use_case._internal.export.cfg.BackupExporterConfiguration;
import net.dravevan._new.application.backup.use_case.command.validation.BackupSearchRequestValidator;
import net.dravevan._new.application.backup.use_case.command.validation.cfg.BackupCommandsValidationConfiguration;
import net.dravevan._new.infrastructure.search.SearchProcessor;
import net.dravevan._new.infrastructure.search.cfg.SearchProcessorConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Backup search export use case configuration.
 */
@Configuration
@AllArgsConstructor
@Import({
        // Listed here so the bean definitions of these configuration classes are added to the same
        // context as this class.
        SearchProcessorConfiguration.class,
        BackupExporterConfiguration.class,
        BackupCommandsValidationConfiguration.class
})
public class BackupSearchExportUseCaseConfiguration {

    @NonNull
    private final BackupPersistence persistence;
    @NonNull
    private final SearchProcessor searchProcessor;
    @NonNull
    private final BackupExporter backupExporter;
    @NonNull
    private final BackupSearchRequestValidator backupSearchRequestValidator;
    @NonNull
    private final TimeFormatter creationTimeProvider;


    @Bean
    BackupSearchExportUseCase exportBackupSearchUseCase() {
        // The implementation's builder applies its own NonNull checks when build is called, so a
        // missing dependency fails here rather than during an export.
        return BackupSearchExportUseCaseImpl.builder()
                .persistence(persistence)
                .searchProcessor(searchProcessor)
                .backupExporter(backupExporter)
                .backupSearchRequestValidator(backupSearchRequestValidator)
                .timeFormatter(creationTimeProvider)
                .build();
    }

}
