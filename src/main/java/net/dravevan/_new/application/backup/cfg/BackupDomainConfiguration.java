/*
 * Top-level Spring configuration for the backup area. Importing it pulls in the persistence,
 * use-case and endpoint configurations, so a single import wires the whole stack. It also
 * publishes the config-search properties bean.
 */
package net.dravevan._new.application.backup.cfg;

import net.dravevan._new.application.backup.adapter.persistence.cfg.BackupPersistenceConfiguration;
import net.dravevan._new.application.backup.adapter.web.vaadin.cfg.BackupEndpointConfiguration;
import net.dravevan._new.application.backup.use_case.BackupUseCasesConfiguration;
import net.dravevan._new.application.backup.use_case.ConfigSearchProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        // adapters
        BackupPersistenceConfiguration.class,
        // use cases
        BackupUseCasesConfiguration.class,
        // endpoints
        BackupEndpointConfiguration.class
})
public class BackupDomainConfiguration {

    // Properties under "dravevan.server.config-search" are bound onto this bean after it is created.
    @Bean
    @ConfigurationProperties("dravevan.server.config-search")
    ConfigSearchProperties configSearchProperties() {
        // Returns a new, unfilled instance so that Spring's binding can set its fields. Any
        // property that is not configured keeps whatever the constructor leaves.
        return new ConfigSearchProperties();
    }
}
