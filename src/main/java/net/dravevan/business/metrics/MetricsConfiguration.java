/*
 * Wires the metrics beans. Repositories looked up from RepositoryProvider feed
 * DatabaseMetricsPersistence, and one RuntimeMetricsContainer is created and put on a fixed-delay
 * schedule. Both are handed to PrivateMetricsServiceImpl, and the container also backs
 * MetricsEventProcessorImpl, whose event handlers write into it.
 */
package net.dravevan.business.metrics;

import net.dravevan.business.core.CoreProperties;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.credentials.device_credentials.DeviceCredentialRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.zone.ZoneRepository;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;

/**
 * <p>MetricsConfiguration class.</p>
 *
 */
@Configuration
public class MetricsConfiguration {

    private final CoreProperties coreProperties;
    private final RepositoryProvider repoProvider;
    private final TaskScheduler metricsCalculatorTaskScheduler;

    /**
     * <p>privateMetricsService.</p>
     *
     * @return a {@link net.dravevan.business.metrics.PrivateMetricsService} object
     */
    @Bean
    PrivateMetricsService privateMetricsService() {
        // This is a proxied @Configuration class, so calling the other bean methods here returns
        // the registered singletons. This service therefore gets the same container instance that
        // the event processor writes to.
        return PrivateMetricsServiceImpl.builder()
                .databaseMetricsPersistence(databaseMetricsSupport())
                .runtimeMetricsContainer(runtimeMetricsContainer())
                .build();
    }

    /**
     * <p>databaseMetricsSupport.</p>
     *
     * @return a {@link net.dravevan.business.metrics.DatabaseMetricsPersistence} object
     */
    @Bean
    DatabaseMetricsPersistence databaseMetricsSupport() {
        // Each repository is fetched by its type. If a lookup yields null, build() throws because
        // of the @NonNull fields.
        return DatabaseMetricsPersistence.builder()
                .deviceRepo(repoProvider.lookup(DeviceRepository.class))
                .backupRepo(repoProvider.lookup(BackupRepository.class))
                .deviceCredentialRepo(repoProvider.lookup(DeviceCredentialRepository.class))
                .zoneRepository(repoProvider.lookup(ZoneRepository.class))
                .build();
    }

    /**
     * <p>runtimeMetricsContainer.</p>
     *
     * @return a {@link net.dravevan.business.metrics.RuntimeMetricsContainer} object
     */
    @Bean
    RuntimeMetricsContainer runtimeMetricsContainer() {
        RuntimeMetricsContainer metricsContainer = new RuntimeMetricsContainer(coreProperties);
        // The container is passed as a Runnable and run again 100 ms after each run ends. Because
        // the scheduling happens inside the bean method, it must execute only once. That holds
        // because the calls from privateMetricsService and metricsEventProcessor are answered with
        // the singleton instead of re-entering this method.
        metricsCalculatorTaskScheduler.scheduleWithFixedDelay(metricsContainer, 100L);
        return metricsContainer;
    }

    /**
     * <p>metricsEventProcessor.</p>
     *
     * @return a {@link net.dravevan.business.metrics.MetricsEventProcessor} object
     */
    @Bean
    MetricsEventProcessor metricsEventProcessor() {
        // Receives the same container instance that privateMetricsService is built with.
        return new MetricsEventProcessorImpl(runtimeMetricsContainer());
    }

    /**
     * <p>Constructor for MetricsConfiguration.</p>
     *
     * @param coreProperties                a {@link CoreProperties} object
     * @param repoProvider                  a {@link net.dravevan.data.repository.RepositoryProvider} object
     * @param metricsCalculatorTaskScheduler a {@link org.springframework.scheduling.TaskScheduler} object
     */
    public MetricsConfiguration(final CoreProperties coreProperties, final RepositoryProvider repoProvider, final TaskScheduler metricsCalculatorTaskScheduler) {
        this.coreProperties = coreProperties;
        this.repoProvider = repoProvider;
        this.metricsCalculatorTaskScheduler = metricsCalculatorTaskScheduler;
    }
}
