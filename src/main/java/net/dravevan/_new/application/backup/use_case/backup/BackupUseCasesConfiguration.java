/*
 * Spring configuration that gathers the seven backup use-case configurations through @Import.
 * Loading this single class loads all of them, and it declares no beans of its own.
 */
package net.dravevan._new.application.backup.use_case.backup;

import net.dravevan._new.application.backup.use_case.backup.backup_diff_send.BackupDiffSendUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.backup.backup_download.BackupDownloadUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupGetUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.backup.backup_search.BackupSearchUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.backup.backup_search_download.BackupSearchDownloadUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.backup.backup_search_send.BackupSearchSendUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.backup.backup_send.BackupSendUseCaseConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Backup use-case component configuration. This configuration consists of all backup related use-cases
 * declared in this library component.
 *
 */
@Configuration
@Import({
        // A configuration left out of this list is not loaded through this class. Its beans would
        // then exist only if something else registers them.
        BackupSearchUseCaseConfiguration.class,
        BackupSearchDownloadUseCaseConfiguration.class,
        BackupSearchSendUseCaseConfiguration.class,
        BackupDiffSendUseCaseConfiguration.class,
        BackupSendUseCaseConfiguration.class,
        BackupDownloadUseCaseConfiguration.class,
        BackupGetUseCaseConfiguration.class,
})
public class BackupUseCasesConfiguration {
}
