/*
 * Spring configuration that wires the connector-group deletion use case. Unlike the creation
 * wiring, the persistence bean receives the whole RepositoryProvider rather than individual
 * repositories. It also receives three database services: connector config, device connection and
 * device credential usage. The use case bean gets the event publisher, the discovery backup
 * service and the persistence. Calling connectorGroupDeletePersistence() inside this
 * @Configuration class returns the container's single persistence bean.
 */
package net.dravevan.service.priv.impl.connector;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.service.priv.impl.common.DeviceConnectorChangeResolver;
import net.dravevan.service.priv.impl.connector.adapter.persistence.ConnectorGroupDeletePersistence;
import net.dravevan.service.priv.impl.connector.adapter.persistence.ConnectorGroupDeletePersistenceImpl;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupDeleteUseCase;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupDeleteUseCaseImpl;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.spi.connector.connector_config.ConnectorConfigDatabaseService;
import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsageDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;

@Configuration
public class ConnectorGroupDeleteUseCaseConfiguration {

    private final ApplicationEventPublisher eventPublisher;
    /**
     * Passed on whole rather than resolved into repositories here, so the persistence
     * implementation decides which repositories it uses.
     */
    private final RepositoryProvider repositoryProvider;
    private final DeviceConnectorChangeResolver deviceConnectorChangeResolver;
    private final DiscoveryBackupService discoveryBackupService;
    private final ConnectorConfigDatabaseService connectorConfigDatabaseService;
    private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;
    private final DeviceCredentialUsageDatabaseService deviceCredentialUsageDatabaseService;

    @Bean
    ConnectorGroupDeleteUseCase connectorGroupDeleteUseCase() {
        return ConnectorGroupDeleteUseCaseImpl.builder()
                .eventPublisher(this.eventPublisher)
                .discoveryBackupService(this.discoveryBackupService)
                .connectorGroupDeletePersistence(this.connectorGroupDeletePersistence())
                .build();
    }

    @Bean
    ConnectorGroupDeletePersistence connectorGroupDeletePersistence() {
        // Supplies the delete-side services, including the credential-usage service that the
        // creation wiring does not provide.
        return ConnectorGroupDeletePersistenceImpl.builder()
                .repoProvider(this.repositoryProvider)
                .deviceConnectorChangeResolver(this.deviceConnectorChangeResolver)
                .deviceConnectionDatabaseService(this.deviceConnectionDatabaseService)
                .connectorConfigDatabaseService(this.connectorConfigDatabaseService)
                .deviceCredentialUsageDatabaseService(this.deviceCredentialUsageDatabaseService)
                .build();
    }

    /**
     * Stores each injected dependency without any null check, and the beans built from them
     * receive the values as given.
     */
    public ConnectorGroupDeleteUseCaseConfiguration(final ApplicationEventPublisher eventPublisher, final RepositoryProvider repositoryProvider, final DeviceConnectorChangeResolver deviceConnectorChangeResolver, final DiscoveryBackupService discoveryBackupService, final ConnectorConfigDatabaseService connectorConfigDatabaseService, final DeviceConnectionDatabaseService deviceConnectionDatabaseService, final DeviceCredentialUsageDatabaseService deviceCredentialUsageDatabaseService) {
        this.eventPublisher = eventPublisher;
        this.repositoryProvider = repositoryProvider;
        this.deviceConnectorChangeResolver = deviceConnectorChangeResolver;
        this.discoveryBackupService = discoveryBackupService;
        this.connectorConfigDatabaseService = connectorConfigDatabaseService;
        this.deviceConnectionDatabaseService = deviceConnectionDatabaseService;
        this.deviceCredentialUsageDatabaseService = deviceCredentialUsageDatabaseService;
    }
}
