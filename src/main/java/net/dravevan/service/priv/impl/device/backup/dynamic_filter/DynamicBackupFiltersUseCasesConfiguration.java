/*
 * Groups the five dynamic backup filter configurations, so importing this one class registers
 * every use case and persistence bean they define. It declares no beans of its own.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(
        value = {
                DynamicBackupFiltersCreateUseCaseConfiguration.class,
                DynamicBackupFiltersDeleteUseCaseConfiguration.class,
                DynamicBackupFiltersUpdateUseCaseConfiguration.class,
                DynamicBackupFiltersGetUseCaseConfiguration.class,
                DeviceDynamicBackupFilterGetUseCaseConfiguration.class

        }
)
public class DynamicBackupFiltersUseCasesConfiguration {
}
