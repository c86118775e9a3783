/*
 * Spring configuration that receives the four backup search use cases through its constructor and
 * combines them into one BackupEndpoint bean using the endpoint implementation's builder. Lombok
 * generates that constructor from the final fields.
 */
package net.dravevan._new.application.backup.adapter.web.vaadin.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.web.vaadin.BackupEndpoint;
import net.dravevan._new.application.backup.adapter.web.vaadin.BackupEndpointImpl;
import net.dravevan._new.application.backup.use_case.backup_search.BackupSearchUseCase;
import net.dravevan._new.application.backup.use_case.backup_search_context_size_update.BackupSearchOutputContextSizeUpdateUseCase;
import net.dravevan._new.application.backup.use_case.backup_search_export.BackupSearchExportUseCase;
import net.dravevan._new.application.backup.use_case.backup_search_send.BackupSearchSendUseCase;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class BackupEndpointConfiguration {

    @NonNull
    private final BackupSearchUseCase backupSearchUseCase;

    @NonNull
    private final BackupSearchExportUseCase backupSearchExportUseCase;

    @NonNull
    private final BackupSearchOutputContextSizeUpdateUseCase backupSearchOutputContextSizeUpdateUseCase;

    @NonNull
    private final BackupSearchSendUseCase backupSearchSendUseCase;

    @Bean
    BackupEndpoint backupEndpoint() {
        // The endpoint is created when the container first needs the bean and keeps the use-case
        // references this class received.
        return BackupEndpointImpl.builder()
                .backupSearchUseCase(backupSearchUseCase)
                .backupSearchExportUseCase(backupSearchExportUseCase)
                .backupSearchOutputContextSizeUpdateUseCase(backupSearchOutputContextSizeUpdateUseCase)
                .backupSearchSendUseCase(backupSearchSendUseCase)
                .build();
    }
}
