/*
 * Spring configuration that takes the injected search component through its constructor and
 * publishes a backup search use case bean built around it.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_search;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.component.search.BackupSearchComponent;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class BackupSearchUseCaseConfiguration {

    @NonNull
    private final BackupSearchComponent backupSearchComponent;

    /**
     * The bean name comes from this method name; the returned implementation forwards searches to
     * the shared component.
     */
    @Bean
    BackupSearchUseCase searchBackupUseCase() {
        return BackupSearchUseCaseImpl.builder()
                .backupSearchComponent(backupSearchComponent)
                .build();
    }
}
