/*
 * Spring configuration that receives the account database service, search component and exporter
 * through its constructor and wires all three into one download use case bean.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_search_download;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.component.export.BackupExporter;
import net.dravevan._new.application.backup.adapter.component.search.BackupSearchComponent;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.spi.account.SystemAccountDatabaseService;

@Configuration
@RequiredArgsConstructor
public class BackupSearchDownloadUseCaseConfiguration {

    @NonNull
    private final SystemAccountDatabaseService accountDatabaseService;

    @NonNull
    private final BackupSearchComponent backupSearchComponent;

    @NonNull
    private final BackupExporter backupExporterComponent;

    /**
     * All three dependencies go into the builder; leaving any of them null would make build()
     * throw, since the implementation marks each field as non-null.
     */
    @Bean
    BackupSearchDownloadUseCase exportBackupSearchUseCase() {
        return BackupSearchDownloadUseCaseImpl.builder()
                .accountDatabaseService(this.accountDatabaseService)
                .backupSearchComponent(this.backupSearchComponent)
                .backupExporterComponent(backupExporterComponent)
                .build();
    }
}
