/*
 * Wires the backup operation components as Spring beans from collaborators injected through the
 * all-arguments constructor. Persistence feeds the initializer, the result processor feeds the
 * finished-response handler, and the initializer and handler together feed the factory. The
 * manager stands apart and shares only the event multicaster and operation register. Because the
 * class is a Spring configuration, a call from one bean method to another returns the container's
 * single instance rather than building a new object each time.
 */
package net.dravevan.business.core.cfg;

import lombok.AllArgsConstructor;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.DeviceOutputFile;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.DeviceHistoryJobProducer;
import net.dravevan.business.core.specific.operation.backup.BackupOpFactory;
import net.dravevan.business.core.specific.operation.backup.BackupOperationInitializer;
import net.dravevan.business.core.specific.operation.backup.BackupOperationManager;
import net.dravevan.business.core.specific.operation.backup.persistence.BackupOpPersistence;
import net.dravevan.business.core.specific.operation.backup.processor.BackupJobFinishedResponseHandler;
import net.dravevan.business.core.specific.operation.backup.processor.BackupJobResultProcessor;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.ConversionService;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.dravevan.persistence.impl.querydsl.backup.filter.DynamicBackupFilterMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilterDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Configuration
@AllArgsConstructor
public class BackupOpConfiguration {

    private final CoreEventMulticaster eventMulticaster;
    private final ConversionService coreConversionService;
    private final DeviceRegister deviceRegister;
    private final OperationRegister operationRegister;
    private final CoreConnectionRegister coreConnectionRegister;
    private final DeviceOutputFile deviceOutputFile;
    private final DeviceHistoryJobProducer deviceHistoryJobProducer;

    private final RepositoryProvider repoProvider;
    private final DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService;
    private final DynamicBackupFilterMapper dynamicBackupFilterMapper;
    private final DeviceDatabaseService deviceDatabaseService;
    private final DeviceMapper deviceMapper;
    private final CompositeBackupFilterRegistry compositeBackupFilterRegistry;

    /**
     * The initializer below receives this same persistence instance through its
     * backupOpPersistence() call.
     */
    @Bean
    BackupOpPersistence backupOpPersistence() {
        return new BackupOpPersistence(repoProvider
                , deviceDatabaseService
                , deviceMapper
        );
    }

    @Bean
    BackupOperationManager backupOperationManager() {
        return BackupOperationManager
                .builder()
                .eventMulticaster(eventMulticaster)
                .opRegister(this.operationRegister)
                .build();
    }

    @Bean
    BackupOperationInitializer backupOperationInitializer() {
        // backupOpPersistence() here resolves to the registered bean, so the initializer shares it
        // with any other consumer of BackupOpPersistence instead of holding a private copy.
        return BackupOperationInitializer
                .builder()
                .eventMulticaster(this.eventMulticaster)
                .conversionService(this.coreConversionService)
                .coreConnectionRegister(this.coreConnectionRegister)
                .deviceRegister(this.deviceRegister)
                .deviceHistoryJobProducer(this.deviceHistoryJobProducer)
                .backupOpPersistence(backupOpPersistence())
                .build();
    }

    @Bean
    BackupOpFactory backupOpFactory() {
        // The factory receives the initializer and the finished-response handler as built by this
        // class's bean methods, so all three share one wiring.
        return BackupOpFactory
                .builder()
                .initializer(backupOperationInitializer())
                .responseHandler(backupJobResponseProcessor())
                .build();
    }

    /**
     * The bean name comes from the method name, backupJobResponseProcessor, although the type is
     * BackupJobFinishedResponseHandler. Injection by name must use the method name.
     */
    @Bean
    BackupJobFinishedResponseHandler backupJobResponseProcessor() {
        return BackupJobFinishedResponseHandler
                .builder()
                .eventMulticaster(eventMulticaster)
                .operationRegister(this.operationRegister)
                .deviceRegister(this.deviceRegister)
                .resultProcessor(backupJobResultProcessorSupport())
                .deviceOutputFile(this.deviceOutputFile)
                .build();
    }

    /**
     * Built from the shared history job producer, repository provider and dynamic backup filter
     * services. The handler above reaches it through backupJobResultProcessorSupport(), which is
     * also its bean name.
     */
    @Bean
    BackupJobResultProcessor backupJobResultProcessorSupport() {
        return BackupJobResultProcessor
                .builder()
                .deviceHistoryJobProducer(this.deviceHistoryJobProducer)
                .repositoryProvider(this.repoProvider)
                .dynamicBackupFilterDatabaseService(this.dynamicBackupFilterDatabaseService)
                .dynamicBackupFilterMapper(this.dynamicBackupFilterMapper)
                .compositeBackupFilterRegistry(compositeBackupFilterRegistry)
                .build();
    }
}
