/*
 * Spring configuration that assembles the connector-group creation use case from injected
 * collaborators. The persistence bean is built from five repositories looked up by class through
 * RepositoryProvider, plus the device connector change resolver and the device connection database
 * service. The use case bean receives that persistence together with the event publisher and the
 * discovery backup service. Because this is a @Configuration class, Spring intercepts the call to
 * connectorGroupCreatePersistence() inside connectorGroupCreateUseCase(), so the use case gets the
 * single container-managed persistence bean rather than a second instance.
 */
package net.dravevan.service.priv.impl.connector;

import lombok.NonNull;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.connector.connector_config.ConnectorConfigRepository;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.connector.port.PortRepository;
import net.dravevan.data.repository.device.device_connection.DeviceConnectionRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.service.priv.impl.common.DeviceConnectorChangeResolver;
import net.dravevan.service.priv.impl.connector.adapter.persistence.ConnectorGroupCreatePersistence;
import net.dravevan.service.priv.impl.connector.adapter.persistence.ConnectorGroupCreatePersistenceImpl;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupCreateUseCase;
import net.dravevan.service.priv.impl.connector.domain.ConnectorGroupCreateUseCaseImpl;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;

@Configuration
public class ConnectorGroupCreateUseCaseConfiguration {

    private final ApplicationEventPublisher eventPublisher;
    private final DiscoveryBackupService discoveryBackupService;

    private final RepositoryProvider repositoryProvider;
    private final DeviceConnectorChangeResolver deviceConnectorChangeResolver;
    @NonNull
    private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;

    @Bean
    ConnectorGroupCreateUseCase connectorGroupCreateUseCase() {
        return ConnectorGroupCreateUseCaseImpl.builder()
                .eventPublisher(this.eventPublisher)
                .discoveryBackupService(this.discoveryBackupService)
                .connectorGroupCreatePersistence(this.connectorGroupCreatePersistence())
                .build();
    }

    @Bean
    ConnectorGroupCreatePersistence connectorGroupCreatePersistence() {
        return ConnectorGroupCreatePersistenceImpl.builder()
                .connectorGroupRepo(this.repositoryProvider.lookup(ConnectorConfigGroupRepository.class))
                .connectorRepo(this.repositoryProvider.lookup(ConnectorConfigRepository.class))
                .portRepo(this.repositoryProvider.lookup(PortRepository.class))
                .deviceConnectionRepo(this.repositoryProvider.lookup(DeviceConnectionRepository.class))
                .deviceConnectorChangeResolver(this.deviceConnectorChangeResolver)
                .systemSettingsRepository(this.repositoryProvider.lookup(SystemSettingsRepository.class))
                .tagRepository(this.repositoryProvider.lookup(TagRepository.class))
                .deviceConnectionDatabaseService(this.deviceConnectionDatabaseService)
                .build();
    }

    public ConnectorGroupCreateUseCaseConfiguration(final ApplicationEventPublisher eventPublisher, final DiscoveryBackupService discoveryBackupService, final RepositoryProvider repositoryProvider, final DeviceConnectorChangeResolver deviceConnectorChangeResolver, @NonNull final DeviceConnectionDatabaseService deviceConnectionDatabaseService) {
        // Fails fast with NullPointerException, so the configuration cannot exist without the
        // service that the persistence bean uses to delete device connections.
        if (deviceConnectionDatabaseService == null) {
            throw new NullPointerException("deviceConnectionDatabaseService is marked non-null but is null");
        }
        this.eventPublisher = eventPublisher;
        this.discoveryBackupService = discoveryBackupService;
        this.repositoryProvider = repositoryProvider;
        this.deviceConnectorChangeResolver = deviceConnectorChangeResolver;
        this.deviceConnectionDatabaseService = deviceConnectionDatabaseService;
    }
}
