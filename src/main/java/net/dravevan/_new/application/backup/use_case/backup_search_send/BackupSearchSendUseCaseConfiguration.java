/*
 * Wires the send-backup-search use case into a Spring context. The imported configurations add the
 * search, export, validation and notification components. Spring passes the six collaborators to
 * the constructor that Lombok generates, and a single bean method hands them to the
 * implementation's builder.
 */
package net.dravevan._new.application.backup.use_case.backup_search_send;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.notification.NotificationsAdapter;
import net.dravevan._new.application.backup.adapter.notification.cfg.BackupNotificationConfiguration;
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
 * Spring configuration class for required components of {@link BackupSearchSendUseCase}
 */
@Configuration
@RequiredArgsConstructor
@Import({SearchProcessorConfiguration.class,
        BackupExporterConfiguration.class,
        BackupCommandsValidationConfiguration.class,
        BackupNotificationConfiguration.class})
public class BackupSearchSendUseCaseConfiguration {

    // All six fields are final and marked @NonNull. The Lombok-generated constructor receives them
    // in declaration order and throws a NullPointerException if any of them is null, so the bean
    // method never runs with a missing collaborator.
    @NonNull
    private final BackupPersistence persistence;
    @NonNull
    private final SearchProcessor searchProcessor;
    @NonNull
    private final BackupExporter backupExporter;
    @NonNull
    private final BackupSearchRequestValidator backupSearchRequestValidator;
    @NonNull
    private final NotificationsAdapter backupNotification;
    // Passed into the builder's creationTimeProvider slot, where the implementation uses it to
    // format the export timestamps.
    @NonNull
    private final TimeFormatter creationTimeProvider;

    // The bean is exposed as the interface type, so consumers depend on BackupSearchSendUseCase
    // rather than the implementation. The backupNotification field fills the builder's
    // notificationsAdapter property.
    @Bean
    BackupSearchSendUseCase sendBackupSearchUseCase() {
        return BackupSearchSendUseCaseImpl.builder()
                .persistence(persistence)
                .searchProcessor(searchProcessor)
                .backupExporter(backupExporter)
                .backupSearchRequestValidator(backupSearchRequestValidator)
                .notificationsAdapter(backupNotification)
                .creationTimeProvider(creationTimeProvider)
                .build();
    }
}
