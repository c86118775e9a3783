/*
 * Wires the importer beans when the context has no other ImporterFactory. Two property beans are
 * bound from the dravevan.server.importer prefixes. One HttpClientFactory is built on the HTTP
 * timeouts, and a ZabbixApiManager shares that factory. The ImporterFactoryImpl hands these to the
 * importers. Hosting partner properties come through an ObjectProvider, so the factory is still
 * created when no such bean exists.
 */
package software.pritanor.dravevan.nms.impl.adapter;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.nms.impl.ImportHttpClientProperties;
import software.pritanor.dravevan.nms.impl.ImportNetxmsProperties;
import software.pritanor.dravevan.nms.impl.adapter.importer.HttpClientFactory;
import software.pritanor.dravevan.nms.impl.adapter.importer.ImporterFactory;
import software.pritanor.dravevan.nms.impl.adapter.importer.ImporterFactoryImpl;
import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client.ZabbixApiManager;
import software.pritanor.dravevan.partner.panopta.HostingPartnerProperties;

@Configuration
@RequiredArgsConstructor
@ConditionalOnMissingBean(ImporterFactory.class)
public class ImporterFactoryConfiguration {

    private final ObjectProvider<HostingPartnerProperties> hostingPartnerProperties;

    @Bean
    ImporterFactory importerFactory() {
        // Inside a @Configuration class these method calls go through Spring's proxy, so
        // importerFactory and zabbixApiManager receive the same HttpClientFactory bean, not
        // separate copies.
        return new ImporterFactoryImpl(hostingPartnerProperties, httpClientFactory(), importNetxmsProperties(), zabbixApiManager());
    }

    @Bean
    @ConfigurationProperties("dravevan.server.importer.http-client")
    ImportHttpClientProperties httpClientProperties() {
        // Returns an empty instance that @ConfigurationProperties fills from the http-client
        // prefix after creation. Any timeout left unset stays 0.
        return new ImportHttpClientProperties();
    }

    @Bean
    @ConfigurationProperties("dravevan.server.importer.netxms")
    ImportNetxmsProperties importNetxmsProperties() {
        return new ImportNetxmsProperties();
    }

    @Bean
    ZabbixApiManager zabbixApiManager() {
        return new ZabbixApiManager(httpClientFactory());
    }

    @Bean
    HttpClientFactory httpClientFactory() {
        return new HttpClientFactory(this.httpClientProperties());
    }

}
