/*
 * Wires the sync use case into the Spring context: the outer class receives six collaborators
 * through its constructor and builds them, together with one operation register, into the use case
 * bean. Two of those collaborators come from the nested classes: one supplies the operation
 * factory, picking a profile-specific variant or a fallback, and the other wraps a dedicated
 * single-thread task executor into the operation executor. The imported configurations are
 * registered alongside this one so that their beans can be injected into the constructors here.
 */
package net.dravevan._new.application.sync.use_case.sync;

import net.dravevan._new.application.sync.adapter.importer.ImporterFactory;
import net.dravevan._new.application.sync.adapter.importer.cfg.ImporterFactoryConfiguration;
import net.dravevan._new.application.sync.adapter.licensing.LicensingServer;
import net.dravevan._new.application.sync.adapter.licensing.cfg.LicensingServerConfiguration;
import net.dravevan._new.application.sync.adapter.persistence.SyncOperationPersistence;
import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.adapter.persistence.cfg.SyncPersistenceConfiguration;
import net.dravevan._new.application.sync.use_case.SyncOperationRegister;
import net.dravevan._new.application.sync.use_case.sync.operation.DefaultSyncOperationFactory;
import net.dravevan._new.application.sync.use_case.sync.operation.OperationExecutor;
import net.dravevan._new.application.sync.use_case.sync.operation.OperationExecutorImpl;
import net.dravevan._new.application.sync.use_case.sync.operation.PanoptaSyncOperationFactory;
import net.dravevan._new.application.sync.use_case.sync.operation.SyncOperationFactory;
import net.dravevan.business.core.service.DiscoveryBackupService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Configuration for {@link SyncUseCase}.
 */
@Configuration
@Import({
        ImporterFactoryConfiguration.class,
        SyncPersistenceConfiguration.class,
        LicensingServerConfiguration.class
})
public class SyncOperationUseCaseConfiguration {

    private final ApplicationEventPublisher eventPublisher;
    private final ImporterFactory importerFactory;
    private final SyncOperationPersistence syncOperationPersistence;
    private final SyncPresetPersistence syncPresetPersistence;
    // Injected by type, so the nested factory configuration must leave exactly one
    // SyncOperationFactory bean in the context.
    private final SyncOperationFactory importOperationFactory;
    // Produced by the nested executor configuration around the task executor defined at the bottom
    // of this class.
    private final OperationExecutor operationExecutor;

    /**
     * Provide an implementation of the {@link SyncUseCase} API.
     */
    @Bean
    SyncUseCase importUseCase() {
        // Each field of the built object is checked for null, so a missing bean fails at startup
        // rather than on the first import. Calling importOperationRegister() here still yields the
        // container's singleton, because Spring proxies full configuration classes; the use case
        // therefore shares the same register bean as any other injection point.
        return SyncUseCaseImpl.builder().eventPublisher(this.eventPublisher)
                .persistence(this.syncOperationPersistence).syncPresetPersistence(this.syncPresetPersistence)
                .importOperationRegister(this.importOperationRegister())
                .importerFactory(this.importerFactory)
                .importOperationFactory(this.importOperationFactory)
                .operationExecutor(this.operationExecutor)
                .build();
    }

    /**
     * Provide a register to prevent from running multiple imports at the same time.
     */
    @Bean
    SyncOperationRegister importOperationRegister() {
        // The single register that holds busy markers; the use case refuses a new operation
        // whenever this register declines a registration.
        return new SyncOperationRegister();
    }

    public SyncOperationUseCaseConfiguration(final ApplicationEventPublisher eventPublisher, final ImporterFactory importerFactory, final SyncOperationPersistence syncOperationPersistence, final SyncPresetPersistence syncPresetPersistence, final SyncOperationFactory importOperationFactory, final OperationExecutor operationExecutor) {
        this.eventPublisher = eventPublisher;
        this.importerFactory = importerFactory;
        this.syncOperationPersistence = syncOperationPersistence;
        this.syncPresetPersistence = syncPresetPersistence;
        this.importOperationFactory = importOperationFactory;
        this.operationExecutor = operationExecutor;
    }

    // Both factory variants are built from the same four collaborators and differ only in the
    // class that is built.
    @Configuration
    static class ImportOperationFactoryConfiguration {
        private final DiscoveryBackupService discoveryBackupService;
        private final ApplicationEventPublisher eventPublisher;
        private final LicensingServer licensingServer;
        private final SyncOperationPersistence syncOperationPersistence;

        /**
         * Import operation factory to be used on the Panopta product.
         *
         * @return import operation factory
         */
        @Profile("panopta")
        @Bean
        SyncOperationFactory panoptaImportOperationFactory() {
            // Registered only when the profile named on the annotation is active, and its presence
            // then suppresses the fallback below.
            return PanoptaSyncOperationFactory.builder()
                    .eventPublisher(this.eventPublisher)
                    .discoveryBackupService(this.discoveryBackupService)
                    .licensingServer(this.licensingServer)
                    .persistence(this.syncOperationPersistence)
                    .build();
        }

        /**
         * Default import operation factory to be used on the non-Panopta product.
         *
         * @return import operation factory
         */
        @ConditionalOnMissingBean
        @Bean
        SyncOperationFactory defaultImportOperationFactory() {
            // Registered only when no other SyncOperationFactory bean exists, so this fallback is
            // the one the outer class receives when the profile is inactive.
            return DefaultSyncOperationFactory.builder()
                    .eventPublisher(this.eventPublisher)
                    .discoveryBackupService(this.discoveryBackupService)
                    .licensingServer(this.licensingServer)
                    .persistence(this.syncOperationPersistence)
                    .build();
        }

        public ImportOperationFactoryConfiguration(final DiscoveryBackupService discoveryBackupService, final ApplicationEventPublisher eventPublisher, final LicensingServer licensingServer, final SyncOperationPersistence syncOperationPersistence) {
            this.discoveryBackupService = discoveryBackupService;
            this.eventPublisher = eventPublisher;
            this.licensingServer = licensingServer;
            this.syncOperationPersistence = syncOperationPersistence;
        }
    }

    @Configuration
    static class OperationExecutorConfiguration {
        private final TaskExecutor operationExecutorTaskExecutor;

        @Bean
        OperationExecutor operationExecutor() {
            // Operations submitted by the use case run on the task executor injected here.
            return OperationExecutorImpl.newInstance(this.operationExecutorTaskExecutor);
        }

        public OperationExecutorConfiguration(final TaskExecutor operationExecutorTaskExecutor) {
            this.operationExecutorTaskExecutor = operationExecutorTaskExecutor;
        }
    }

    @Configuration
    static class OperationExecutorTaskExecutorConfiguration {
        /**
         * Provide a {@link org.springframework.core.task.TaskExecutor} to be used with
         * {@link OperationExecutor}.
         *
         * @return task executor
         */
        @Bean
        TaskExecutor operationExecutorTaskExecutor() {
            // Because this is a bean, Spring runs the executor's initialization after the method
            // returns, so no explicit initialize call is needed.
            ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();

            // One core thread plus an effectively unbounded queue means the pool never grows past
            // one thread, since extra threads are created only once the queue is full. For
            // example, three imports submitted back to back give one running and two queued until
            // the first finishes.
            executor.setCorePoolSize(1);
            executor.setQueueCapacity(Integer.MAX_VALUE);

            return executor;
        }
    }
}
