/*
 * Wires the sync and import use case to its collaborators: the importer factory, sync persistence
 * and licensing server come from the imported configurations, while nested configurations supply
 * the operation factory, the operation executor and its task executor. The outer class receives
 * these through its constructor and hands them, with a shared SyncOperationRegister, to
 * SyncUseCaseImpl. The operation factory depends on the active profile: the panopta profile
 * selects the Panopta factory; otherwise the default factory is created unless another
 * SyncOperationFactory bean already exists.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import software.pritanor.dravevan.nms.impl.adapter.ImporterFactoryConfiguration;
import software.pritanor.dravevan.nms.impl.adapter.importer.ImporterFactory;
import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingServer;
import software.pritanor.dravevan.nms.impl.adapter.licensing.cfg.LicensingServerConfiguration;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncOperationPersistence;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.adapter.persistence.cfg.SyncPersistenceConfiguration;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.AsyncOperationExecutor;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.DefaultSyncOperationFactory;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.OperationExecutor;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.OperationExecutorImpl;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.PanoptaSyncOperationFactory;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.SyncOperationFactory;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncUseCase;

@Configuration
@RequiredArgsConstructor
@Import({ImporterFactoryConfiguration.class, SyncPersistenceConfiguration.class, LicensingServerConfiguration.class})
public class SyncOperationUseCaseConfiguration {

    private final ApplicationEventPublisher eventPublisher;
    private final ImporterFactory importerFactory;
    private final SyncOperationPersistence syncOperationPersistence;
    private final SyncPresetPersistence syncPresetPersistence;

    // Exactly one SyncOperationFactory bean must exist for this constructor injection to resolve,
    // so the two factory beans below must never both be registered.
    private final SyncOperationFactory importOperationFactory;
    private final OperationExecutor operationExecutor;

    @Bean
    SyncUseCase importUseCase() {
        // Calling syncOperationRegister() here goes through the configuration proxy, so the use
        // case receives the same singleton register that other beans get, not a fresh instance.
        return SyncUseCaseImpl.builder()
                .eventPublisher(eventPublisher)
                .persistence(syncOperationPersistence)
                .syncPresetPersistence(syncPresetPersistence)
                .importOperationRegister(syncOperationRegister())
                .importerFactory(importerFactory)
                .importOperationFactory(importOperationFactory)
                .operationExecutor(operationExecutor)
                .build();
    }

    @Bean
    SyncOperationRegister syncOperationRegister() {
        return new SyncOperationRegister();
    }

    @Configuration
    @RequiredArgsConstructor
    static class ImportOperationFactoryConfiguration {

        private final ApplicationEventPublisher eventPublisher;
        private final LicensingServer licensingServer;
        private final SyncOperationPersistence syncOperationPersistence;

        @Bean
        @Profile("panopta")
        SyncOperationFactory panoptaImportOperationFactory() {
            return PanoptaSyncOperationFactory.builder()
                    .eventPublisher(eventPublisher)
                    .licensingServer(licensingServer)
                    .persistence(syncOperationPersistence)
                    .build();
        }

        /**
         * ConditionalOnMissingBean only sees bean definitions registered before it is evaluated,
         * so this default is skipped under the panopta profile only if the panopta bean above has
         * been registered first.
         */
        @Bean
        @ConditionalOnMissingBean
        SyncOperationFactory defaultImportOperationFactory() {
            return DefaultSyncOperationFactory.builder()
                    .eventPublisher(eventPublisher)
                    .licensingServer(licensingServer)
                    .persistence(syncOperationPersistence)
                    .build();
        }
    }

    @Configuration
    @RequiredArgsConstructor
    static class OperationExecutorConfiguration {

        private final TaskExecutor operationExecutorTaskExecutor;

        /**
         * asyncOperationExecutor() is resolved through the configuration proxy, so the wrapped
         * AsyncOperationExecutor is the same singleton exposed as its own bean.
         */
        @Bean
        OperationExecutor operationExecutor() {
            return OperationExecutorImpl.newInstance(asyncOperationExecutor());
        }

        @Bean
        AsyncOperationExecutor asyncOperationExecutor() {
            return new AsyncOperationExecutor();
        }
    }

    @Configuration
    static class OperationExecutorTaskExecutorConfiguration {
        /**
         * With one core thread and an effectively unbounded queue, ThreadPoolTaskExecutor never
         * grows beyond that thread, because extra threads are only started once the queue is full;
         * tasks therefore run one at a time in submission order.
         */
        @Bean
        TaskExecutor operationExecutorTaskExecutor() {
            ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
            executor.setCorePoolSize(1);
            executor.setQueueCapacity(Integer.MAX_VALUE);
            return executor;
        }

    }

}
