/*
 * Spring configuration that creates the ServiceRegistry. It gathers every bean of type
 * SystemService and every bean of type GroupService in the context and hands both collections to
 * the registry.
 */
package net.dravevan.system.service.configuration;

import java.util.Collection;

import lombok.AllArgsConstructor;

import net.dravevan.business.licensing.LicenseServiceConfiguration;
import net.dravevan.system.service.GroupService;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.system.service.SystemService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Imports the configurations of the system and group services that the registry collects.
 */
@AllArgsConstructor
@Configuration
@Import({
        // Importing these configurations makes their service beans exist in the context, so they
        // are among the beans Spring collects into the two constructor collections below.
        SystemGroupServiceConfiguration.class,
        DiscoveryBackupServiceConfiguration.class,
        InternalNetworkScanServiceConfiguration.class,
        InternalPushServiceConfiguration.class,
        LicenseRefreshServiceConfiguration.class,
        LicenseServiceConfiguration.class,
        NmsSyncServiceConfiguration.class,
        ProductVersionCheckServiceConfiguration.class
})
public class ServiceRegistryConfiguration {

    // Spring fills these collections with all beans of the matching type, so a service bean from
    // any source appears here without being listed.
    private final Collection<SystemService> systemServices;
    private final Collection<GroupService> groupServices;

    @Bean
    ServiceRegistry serviceRegistry() {
        ServiceRegistry serviceRegistry = new ServiceRegistry();
        // System services are registered before group services.
        serviceRegistry.registerSystemServices(systemServices);
        serviceRegistry.registerGroupServices(groupServices);
        return serviceRegistry;
    }
}
