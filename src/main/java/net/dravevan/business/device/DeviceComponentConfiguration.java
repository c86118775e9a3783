/*
 * Spring configuration that builds the device persistence helper and the DeviceComponent from
 * beans injected through its constructor. The component's persistence comes from the
 * configuration's own bean method, so both beans are wired in one place.
 */
package net.dravevan.business.device;

import net.dravevan.business.device.persistence.DeviceComponentPersistence;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.history_job.DeviceHistoryJobDatabaseService;

@Configuration
public class DeviceComponentConfiguration {

    private final ApplicationEventPublisher eventPublisher;
    private final LicensingClient licensingClient;
    private final RepositoryProvider repoProvider;
    private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;
    private final DeviceHistoryJobDatabaseService deviceHistoryJobDatabaseService;

    /**
     * Combines the repository provider with the device connection and history job database
     * services into one persistence helper.
     */
    @Bean
    DeviceComponentPersistence deviceComponentPersistence() {
        return DeviceComponentPersistence.builder()
                .repositoryProvider(repoProvider)
                .deviceConnectionDatabaseService(deviceConnectionDatabaseService)
                .deviceHistoryJobDatabaseService(deviceHistoryJobDatabaseService)
                .build();
    }

    @Bean
    DeviceComponent deviceComponent() {
        return DeviceComponent.builder()
                .eventPublisher(eventPublisher)
                .licensingClient(licensingClient)
                .persistence(deviceComponentPersistence())
                .build();
    }

    /**
     * As the only constructor, Spring uses it for injection without an autowiring annotation, and
     * the fields are set once before any bean method runs.
     */
    public DeviceComponentConfiguration(final ApplicationEventPublisher eventPublisher,
                                        final LicensingClient licensingClient,
                                        final RepositoryProvider repoProvider,
                                        final DeviceConnectionDatabaseService deviceConnectionDatabaseService,
                                        final DeviceHistoryJobDatabaseService deviceHistoryJobDatabaseService) {
        this.eventPublisher = eventPublisher;
        this.licensingClient = licensingClient;
        this.repoProvider = repoProvider;
        this.deviceConnectionDatabaseService = deviceConnectionDatabaseService;
        this.deviceHistoryJobDatabaseService = deviceHistoryJobDatabaseService;
    }
}
