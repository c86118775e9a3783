/*
 * Spring configuration that exposes the search-and-send use case as a bean. Spring injects four
 * collaborators through the Lombok constructor: account storage, backup search, backup exporter
 * and notification dispatcher. The bean method passes them unchanged into the implementation's
 * builder.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_search_send;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.BackupExporter;
import net.dravevan._new.application.backup.adapter.component.search.BackupSearchComponent;
import net.dravevan.business.notifications.NotificationDispatcher;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.spi.account.SystemAccountDatabaseService;

@AllArgsConstructor
@Configuration
public class BackupSearchSendUseCaseConfiguration {

    @NonNull
    private final SystemAccountDatabaseService accountDatabaseService;

    @NonNull
    private final BackupSearchComponent backupSearchComponent;

    @NonNull
    private final BackupExporter backupExporterComponent;

    @NonNull
    private final NotificationDispatcher notificationDispatcher;

    /**
     * Goes through the builder, so a missing dependency fails in `build()` with a
     * `NullPointerException`.
     */
    @Bean
    BackupSearchSendUseCase sendBackupSearchUseCase() {
        return BackupSearchSendUseCaseImpl
                .builder()
                .accountDatabaseService(accountDatabaseService)
                .backupSearchComponent(backupSearchComponent)
                .backupExporterComponent(backupExporterComponent)
                .notificationDispatcher(notificationDispatcher)
                .build();
    }
}
