/*
 * Spring configuration that builds the BackupPersistence bean. It wires in the injected
 * RepositoryProvider and the query page size taken from ConfigSearchProperties; Lombok generates
 * the constructor that receives both and rejects null for either.
 */
package net.dravevan._new.application.backup.adapter.persistence.cfg;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import net.dravevan._new.application.backup.adapter.persistence.BackupPersistence;
import net.dravevan._new.application.backup.adapter.persistence.impl.BackupPersistenceImpl;
import net.dravevan._new.application.backup.use_case.ConfigSearchProperties;
import net.dravevan.business.database.RepositoryProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class BackupPersistenceConfiguration {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final ConfigSearchProperties configSearchProperties;

    @Bean
    BackupPersistence backupPersistence() {

        // The configured page size becomes the batch size that each repository query in
        // BackupPersistenceImpl.search fetches, so it trades the number of queries against the
        // number of backup contents held in memory at once.
        return BackupPersistenceImpl.builder()
                .repositoryProvider(repositoryProvider)
                .queryPageSize(configSearchProperties.getQueryPageSize())
                .build();
    }
}
