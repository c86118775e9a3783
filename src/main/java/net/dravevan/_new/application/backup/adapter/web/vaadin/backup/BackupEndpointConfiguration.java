/*
 * Builds the single BackupEndpoint bean that Spring exposes to the web layer. Lombok's constructor
 * injects the seven backup use cases held in the final fields, and backupEndpoint() passes each
 * one unchanged to the matching builder setter of BackupEndpointImpl. A new endpoint operation
 * therefore needs a field here, a builder call below and a field in the implementation, or the
 * builder cannot supply it.
 */
package net.dravevan._new.application.backup.adapter.web.vaadin.backup;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.use_case.backup.backup_diff_send.BackupDiffSendUseCase;
import net.dravevan._new.application.backup.use_case.backup.backup_download.BackupDownloadUseCase;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupGetUseCase;
import net.dravevan._new.application.backup.use_case.backup.backup_search.BackupSearchUseCase;
import net.dravevan._new.application.backup.use_case.backup.backup_search_download.BackupSearchDownloadUseCase;
import net.dravevan._new.application.backup.use_case.backup.backup_search_send.BackupSearchSendUseCase;
import net.dravevan._new.application.backup.use_case.backup.backup_send.BackupSendUseCase;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class BackupEndpointConfiguration {

    @NonNull private final BackupSearchUseCase backupSearchUseCase;
    @NonNull private final BackupSearchDownloadUseCase backupSearchDownloadUseCase;
    @NonNull private final BackupSearchSendUseCase backupSearchSendUseCase;
    @NonNull private final BackupDiffSendUseCase backupDiffSendUseCase;
    @NonNull private final BackupSendUseCase backupSendUseCase;
    /**
     * Despite its name, this is the download use case; it feeds the builder's
     * downloadBackupUseCase setter.
     */
    @NonNull private final BackupDownloadUseCase exportBackupsUseCase;
    @NonNull private final BackupGetUseCase backupGetUseCase;

    @Bean
    BackupEndpoint backupEndpoint() {
        // build() runs the null checks Lombok generates for the implementation's @NonNull fields,
        // so leaving out any setter here makes bean creation fail with a NullPointerException.
        return BackupEndpointImpl.builder()
                .backupSearchUseCase(backupSearchUseCase)
                .backupSearchDownloadUseCase(backupSearchDownloadUseCase)
                .backupSearchSendUseCase(backupSearchSendUseCase)
                .backupDiffSendUseCase(backupDiffSendUseCase)
                .backupSendUseCase(backupSendUseCase)
                .downloadBackupUseCase(exportBackupsUseCase)
                .backupGetUseCase(backupGetUseCase)
                .build();
    }

}
