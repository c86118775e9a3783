/*
 * Assembles the discovery operation from separate beans. DiscoveryOpPersistence feeds the
 * initializer. The initializer and the finished-response handler are combined into
 * DiscoveryOpFactory, and the handler passes result work to DiscoveryJobResultProcessor. The
 * manager is built apart from this chain from only the event multicaster and the operation
 * register. The event multicaster, registers, device output file and history job producer are
 * injected once and shared by several beans. Because calls between bean methods return container
 * singletons, the handler inside the factory is the same instance registered as a bean.
 */
package net.dravevan.business.core.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.DeviceOutputFile;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.DeviceHistoryJobProducer;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOpFactory;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperationInitializer;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperationManager;
import net.dravevan.business.core.specific.operation.discovery.persistence.DiscoveryOpPersistence;
import net.dravevan.business.core.specific.operation.discovery.processor.DiscoveryJobFinishedResponseHandler;
import net.dravevan.business.core.specific.operation.discovery.processor.DiscoveryJobResultProcessor;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.ConversionService;

import software.pritanor.dravevan.persistence.impl.querydsl.credentials.DeviceCredentialMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredentialDatabaseService;
import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsageDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

/**
 * Contains object configurations related to:
 * <ul>
 *     <li><b>Operation initialization</b></li>
 *     <li><b>Response handling</b></li>
 * </ul>
 */
@Configuration
@RequiredArgsConstructor
public class DiscoveryOpConfiguration {

    /**
     * Resolved by type. The field name coreConversionService is passed to the initializer's
     * conversionService property.
     */
    private final CoreEventMulticaster eventMulticaster;
    private final ConversionService coreConversionService;

    private final DeviceRegister deviceRegister;
    private final OperationRegister operationRegister;
    private final CoreConnectionRegister coreConnectionRegister;
    private final DeviceOutputFile deviceOutputFile;
    private final DeviceHistoryJobProducer deviceHistoryJobProducer;

    private final RepositoryProvider repoProvider;

    /**
     * These QueryDSL-side services and mappers are split by consumer. The device service and
     * mapper go to DiscoveryOpPersistence, while the credential services and credential mapper go
     * only to DiscoveryJobResultProcessor.
     */
    private final DeviceCredentialDatabaseService deviceCredentialDatabaseService;
    private final DeviceCredentialMapper deviceCredentialMapper;
    private final DeviceCredentialUsageDatabaseService deviceCredentialUsageDatabaseService;
    private final DeviceDatabaseService deviceDatabaseService;
    private final DeviceMapper deviceMapper;

    @Bean
    DiscoveryOpPersistence discoveryOpPersistence() {
        // Constructed positionally, so the argument order must match the DiscoveryOpPersistence
        // constructor.
        return new DiscoveryOpPersistence(repoProvider, deviceDatabaseService, deviceMapper);
    }

    @Bean
    DiscoveryOperationManager discoveryOperationManager() {
        // Gets no repository or persistence access; only events and the operation register.
        return DiscoveryOperationManager.builder()
                .eventMulticaster(eventMulticaster)
                .opRegister(operationRegister)
                .build();
    }

    @Bean
    DiscoveryOperationInitializer discoveryOperationInitializer() {
        // Uses the discoveryOpPersistence() singleton, so the initializer and any other consumer
        // of that bean share one instance.
        return DiscoveryOperationInitializer.builder()
                .eventMulticaster(eventMulticaster)
                .conversionService(coreConversionService)
                .coreConnectionRegister(coreConnectionRegister)
                .deviceRegister(deviceRegister)
                .deviceHistoryJobProducer(deviceHistoryJobProducer)
                .discoveryOpPersistence(discoveryOpPersistence())
                .build();
    }

    @Bean
    DiscoveryOpFactory discoveryOpFactory() {
        // The factory's initializer and response handler are the same singletons that are exposed
        // as the discoveryOperationInitializer and discoveryJobResultProcessor beans.
        return DiscoveryOpFactory.builder()
                .initializer(discoveryOperationInitializer())
                .responseHandler(discoveryJobResultProcessor())
                .build();
    }

    /**
     * The bean name comes from the method name. A DiscoveryJobFinishedResponseHandler is therefore
     * registered as discoveryJobResultProcessor, and renaming the method changes the name any
     * by-name lookup would need.
     */
    @Bean
    DiscoveryJobFinishedResponseHandler discoveryJobResultProcessor() {
        return DiscoveryJobFinishedResponseHandler.builder()
                .eventMulticaster(eventMulticaster)
                .operationRegister(operationRegister)
                .deviceRegister(deviceRegister)
                .resultProcessor(discoveryJobResultProcessorSupport())
                .deviceOutputFile(deviceOutputFile)
                .build();
    }

    @Bean
    DiscoveryJobResultProcessor discoveryJobResultProcessorSupport() {
        // Registered under the name discoveryJobResultProcessorSupport. It is the only discovery
        // bean here that receives the credential and credential-usage services.
        return DiscoveryJobResultProcessor.builder()
                .deviceCredentialUsageDatabaseService(deviceCredentialUsageDatabaseService)
                .deviceCredentialDatabaseService(deviceCredentialDatabaseService)
                .deviceHistoryJobProducer(deviceHistoryJobProducer)
                .repositoryProvider(repoProvider)
                .credentialMapper(deviceCredentialMapper)
                .build();
    }
}
