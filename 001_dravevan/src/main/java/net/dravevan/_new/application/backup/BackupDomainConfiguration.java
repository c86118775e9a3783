package net.dravevan._new.application.backup;

import net.dravevan._new.application.backup.adapter.web.vaadin.backup.BackupEndpointConfiguration;
import net.dravevan._new.application.backup.use_case.backup.BackupUseCasesConfiguration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({BackupUseCasesConfiguration.class, BackupEndpointConfiguration.class})
public class BackupDomainConfiguration {

    // Spring binds the "dravevan.server.config-search" properties onto this bean through its setters
    // after it is built, so the object returned here is not yet configured.
    @Bean
    @ConfigurationProperties(prefix = "dravevan.server.config-search")
    ConfigSearchProperties configSearchProperties() {

        return new ConfigSearchProperties();
    }
}
