/*
 * Spring configuration that pulls in the search, context-size update, export and send use-case
 * configurations through @Import, so loading this class registers all four, and adds a shared
 * TimeFormatter bean.
 */
package net.dravevan._new.application.backup.use_case;

import net.dravevan._new.application.backup.use_case._internal.TimeFormatter;
import net.dravevan._new.application.backup.use_case.backup_search.SearchBackupUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.backup_search_context_size_update.BackupSearchOutputContextSizeUpdateUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.backup_search_export.BackupSearchExportUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.backup_search_send.BackupSearchSendUseCaseConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        SearchBackupUseCaseConfiguration.class,
        BackupSearchOutputContextSizeUpdateUseCaseConfiguration.class,
        BackupSearchExportUseCaseConfiguration.class,
        BackupSearchSendUseCaseConfiguration.class
})
public class BackupUseCasesConfiguration {

    // Spring names this bean after the method, fileCreationTimeProvider, rather than after its
    // TimeFormatter type.
    @Bean
    TimeFormatter fileCreationTimeProvider() {
        return new TimeFormatter();
    }
}
