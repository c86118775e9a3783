/*
 * Spring configuration that builds the backup search component from injected collaborators: a lazy
 * provider for the database, the backup database service, the request validator, and the page size
 * read from the search properties. The constructor that Lombok generates takes every final field
 * and rejects null ones.
 */
package net.dravevan._new.application.backup.adapter.component.search;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.ConfigSearchProperties;
import net.dravevan.data.database.Database;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;

@Configuration
@RequiredArgsConstructor
public class BackupSearchComponentConfiguration {

    @NonNull
    private final ObjectProvider<Database> databaseProvider;

    @NonNull
    private final BackupDatabaseService backupDatabaseService;

    @NonNull
    private final BackupSearchRequestValidator backupSearchRequestValidator;

    @NonNull
    private final ConfigSearchProperties configSearchProperties;

    @Bean
    BackupSearchComponent backupSearchComponent() {
        // The page size is read once, when the bean is created; searchAll uses it as the size of
        // every page it fetches.
        return BackupSearchComponentImpl.builder()
                .databaseProvider(databaseProvider)
                .backupDatabaseService(backupDatabaseService)
                .backupSearchRequestValidator(backupSearchRequestValidator)
                .queryPageSize(configSearchProperties.getQueryPageSize())
                .build();
    }
}
