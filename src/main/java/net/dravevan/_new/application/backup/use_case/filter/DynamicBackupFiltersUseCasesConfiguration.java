package net.dravevan._new.application.backup.use_case.filter;

import net.dravevan._new.application.backup.use_case.filter.filter_create.DynamicBackupFiltersCreateUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.filter.filter_delete.DynamicBackupFiltersDeleteUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.filter.filter_get.DynamicBackupFiltersGetUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.filter.filter_list.DeviceDynamicBackupFilterGetUseCaseConfiguration;
import net.dravevan._new.application.backup.use_case.filter.filter_update.DynamicBackupFiltersUpdateUseCaseConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * import configurations in charge of initializing dynamic backup filter use cases
 */
@Configuration
@Import({DynamicBackupFiltersCreateUseCaseConfiguration.class,
        DynamicBackupFiltersDeleteUseCaseConfiguration.class,
        DynamicBackupFiltersUpdateUseCaseConfiguration.class,
        DynamicBackupFiltersGetUseCaseConfiguration.class,
        DeviceDynamicBackupFilterGetUseCaseConfiguration.class})
public class DynamicBackupFiltersUseCasesConfiguration {
}
