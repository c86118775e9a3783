/*
 * Gathers the backup domain's Spring setup into one configuration. It imports the classes that
 * define command validation, search, text and file processing, export, use-case and endpoint
 * beans, and registers a ConfigSearchProperties bean filled from external settings. Beans from all
 * the imported classes live in one context, so one can be injected into another, as
 * BackupExporterConfiguration does with the text and file processors.
 */
package net.dravevan._new.application.backup;

import net.dravevan._new.application.backup.adapter.component.export.BackupExporterConfiguration;
import net.dravevan._new.application.backup.adapter.component.export.processor.file.BackupFileProcessorConfiguration;
import net.dravevan._new.application.backup.adapter.component.export.processor.text.BackupTextProcessorConfiguration;
import net.dravevan._new.application.backup.adapter.component.search.BackupCommandsValidationConfiguration;
import net.dravevan._new.application.backup.adapter.component.search.BackupSearchComponentConfiguration;
import net.dravevan._new.application.backup.adapter.web.vaadin.backup.BackupEndpointConfiguration;
import net.dravevan._new.application.backup.use_case.backup.BackupUseCasesConfiguration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The order of this list does not set the order of bean creation; Spring creates beans as their
 * dependencies require, whichever class declares them.
 */
@Configuration
@Import({
        // components
        BackupCommandsValidationConfiguration.class,
        BackupSearchComponentConfiguration.class,
        BackupTextProcessorConfiguration.class,
        BackupFileProcessorConfiguration.class,
        BackupExporterConfiguration.class,
        // use cases and endpoints
        BackupUseCasesConfiguration.class,
        BackupEndpointConfiguration.class
})
public class BackupDomainConfiguration {

    // Spring binds the "dravevan.server.config-search" properties onto this bean through its setters
    // after it is built, so the object returned here is not yet configured.
    @Bean
    @ConfigurationProperties(prefix = "dravevan.server.config-search")
    ConfigSearchProperties configSearchProperties() {

        // Properties that are not set keep their Java defaults, so a missing setting leaves the
        // int fields at 0 and does not fail startup.
        return new ConfigSearchProperties();
    }
}
