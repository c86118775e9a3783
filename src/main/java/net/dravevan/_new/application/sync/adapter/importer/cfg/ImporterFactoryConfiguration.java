/*
 * Spring configuration that builds the default ImporterFactory and is skipped entirely when the
 * context already defines one. It binds HTTP client and netxms timeout settings from their own
 * property prefixes. It then hands them to ImporterFactoryImpl together with a lazily resolved
 * provider of hosting-partner properties.
 */
package net.dravevan._new.application.sync.adapter.importer.cfg;

import net.dravevan.HostingPartnerProperties;
import net.dravevan._new.application.sync.adapter.importer.HttpClientFactory;
import net.dravevan._new.application.sync.adapter.importer.ImporterFactory;
import net.dravevan._new.application.sync.adapter.importer.ImporterFactoryImpl;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnMissingBean(ImporterFactory.class)
public class ImporterFactoryConfiguration {
    private final ObjectProvider<HostingPartnerProperties> hostingPartnerProperties;

    @Bean
    ImporterFactory importerFactory() {
        // Calling the bean methods directly works because a @Configuration class is proxied by
        // default, so these calls return the container's bound property beans rather than fresh,
        // unbound instances.
        return new ImporterFactoryImpl(
                this.hostingPartnerProperties,
                new HttpClientFactory(this.httpClientProperties()),
                this.importNetxmsProperties()
        );
    }

    @Bean
    @ConfigurationProperties("dravevan.server.importer.http-client")
    ImportHttpClientProperties httpClientProperties() {
        return new ImportHttpClientProperties();
    }

    @Bean
    @ConfigurationProperties("dravevan.server.importer.netxms")
    ImportNetxmsProperties importNetxmsProperties() {
        return new ImportNetxmsProperties();
    }

    public ImporterFactoryConfiguration(final ObjectProvider<HostingPartnerProperties> hostingPartnerProperties) {
        this.hostingPartnerProperties = hostingPartnerProperties;
    }
}
