/*
 * Assembles the config push operation in the same shape as discovery. PushOpPersistence feeds
 * PushOperationInitializer. The initializer and PushJobFinishedResponseHandler form
 * ConfigPushOpFactory, and the handler delegates result work to PushJobResultProcessor. Unlike the
 * discovery manager, PushOperationManager also receives the repository provider. The initializer
 * additionally gets the device variable service, and persistence gets the output group device
 * service. Calls between bean methods return container singletons, so the factory and the
 * standalone beans share instances.
 */
package net.dravevan.business.core.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.DeviceOutputFile;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.DeviceHistoryJobProducer;
import net.dravevan.business.core.specific.operation.push.ConfigPushOpFactory;
import net.dravevan.business.core.specific.operation.push.PushOperationInitializer;
import net.dravevan.business.core.specific.operation.push.PushOperationManager;
import net.dravevan.business.core.specific.operation.push.persistence.PushOpPersistence;
import net.dravevan.business.core.specific.operation.push.processor.PushJobFinishedResponseHandler;
import net.dravevan.business.core.specific.operation.push.processor.PushJobResultProcessor;
import net.dravevan.business.device.variables.service.IDeviceVariableCoreService;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.ConversionService;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.job.push.output_group_device.OutputGroupDeviceDatabaseService;

@Configuration
@RequiredArgsConstructor
public class PushOpConfiguration {

    private final CoreEventMulticaster eventMulticaster;
    private final ConversionService coreConversionService;
    /**
     * The history job producer is shared by the initializer and the result processor.
     */
    private final DeviceHistoryJobProducer historyJobProducer;

    private final DeviceRegister deviceRegister;
    private final OperationRegister operationRegister;
    private final CoreConnectionRegister coreConnectionRegister;
    private final DeviceOutputFile deviceOutputFile;

    /**
     * Used only by the initializer.
     */
    private final IDeviceVariableCoreService deviceVariableCoreService;

    private final DeviceDatabaseService deviceDatabaseService;
    private final DeviceMapper deviceMapper;
    /**
     * Passed only to PushOpPersistence, which receives it as the fourth constructor argument.
     */
    private final OutputGroupDeviceDatabaseService outputGroupDeviceDatabaseService;

    private final RepositoryProvider repoProvider;

    @Bean
    PushOpPersistence pushOpPersistence() {
        // Arguments are positional, so their order must match the PushOpPersistence constructor.
        return new PushOpPersistence(repoProvider, deviceDatabaseService, deviceMapper, outputGroupDeviceDatabaseService);
    }

    @Bean
    PushOperationManager configPushOperation() {
        // Registered under the name configPushOperation. CoreConfiguration injects it by type into
        // its configPushOperationManager field.
        return PushOperationManager.builder()
                .repoProvider(repoProvider)
                .opRegister(operationRegister)
                .eventMulticaster(eventMulticaster)
                .build();
    }

    @Bean
    PushOperationInitializer configPushOperationInitializer() {
        // Uses the pushOpPersistence() singleton and the same registers and multicaster as the
        // response handler.
        return PushOperationInitializer.builder()
                .eventMulticaster(eventMulticaster)
                .conversionService(coreConversionService)
                .deviceRegister(deviceRegister)
                .coreConnectionRegister(coreConnectionRegister)
                .deviceHistoryJobProducer(historyJobProducer)
                .deviceVariableCoreService(deviceVariableCoreService)
                .pushOpPersistence(pushOpPersistence())
                .build();
    }

    @Bean
    ConfigPushOpFactory configPushOpFactory() {
        // The initializer and handler passed here are the singletons registered as
        // configPushOperationInitializer and configPushJobResponseProcessor.
        return ConfigPushOpFactory.builder()
                .initializer(configPushOperationInitializer())
                .responseHandler(configPushJobResponseProcessor())
                .build();
    }

    @Bean
    PushJobFinishedResponseHandler configPushJobResponseProcessor() {
        // The bean name is configPushJobResponseProcessor, taken from the method even though the
        // type is a response handler.
        return PushJobFinishedResponseHandler.builder()
                .eventMulticaster(eventMulticaster)
                .operationRegister(operationRegister)
                .deviceRegister(deviceRegister)
                .resultProcessor(configPushJobResultProcessorSupport())
                .deviceOutputFile(deviceOutputFile)
                .build();
    }

    @Bean
    PushJobResultProcessor configPushJobResultProcessorSupport() {
        // Gets the repository provider and the device service and mapper, but no output group
        // service. That service reaches only the persistence bean.
        return PushJobResultProcessor.builder()
                .repoProvider(repoProvider)
                .deviceHistoryJobProducer(historyJobProducer)
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
                .build();
    }
}
