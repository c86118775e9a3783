/*
 * Wires the network scan operation into Spring beans. A factory combines a scan initializer with a
 * handler for finished address scan jobs, and that handler in turn delegates to a result
 * processor. The factory and handler get their parts by calling sibling bean methods. In a proxied
 * configuration class those calls return the container's singletons, so the injected instances are
 * the same objects registered as beans. The manager stands apart and shares only the event
 * multicaster and the operation register with the handler.
 */
package net.dravevan.business.core.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.ScanTargetsCalculator;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOpFactory;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperationInitializer;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperationManager;
import net.dravevan.business.core.specific.operation.scan.processor.AddressScanJobFinishedResponseHandler;
import net.dravevan.business.core.specific.operation.scan.processor.AddressScanJobResultProcessor;
import net.dravevan.business.device.DeviceComponent;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.ConversionService;

@Configuration
@RequiredArgsConstructor
public class ScanOpConfiguration {

    /**
     * These are constructor-injected through the Lombok-generated constructor and shared across
     * all beans built here.
     */
    private final CoreEventMulticaster eventMulticaster;
    private final ConversionService coreConversionService;
    private final DeviceRegister deviceRegister;
    private final OperationRegister operationRegister;
    private final CoreConnectionRegister coreConnectionRegister;
    private final ScanTargetsCalculator scanTargetsCalculator;
    private final DeviceComponent deviceComponent;
    private final RepositoryProvider repoProvider;

    /**
     * Builds {@link NetworkScanOperationManager}.
     *
     * @return NetworkScanOperationManager instance
     */
    @Bean
    NetworkScanOperationManager networkScanOperationManager() {
        // The operation register passed here is the same instance the finished-job handler
        // receives, so both work on one set of registered operations.
        return NetworkScanOperationManager.builder()
                .eventMulticaster(eventMulticaster)
                .opRegister(operationRegister)
                .build();
    }

    /**
     * Builds {@link NetworkScanOperationInitializer}.
     *
     * @return NetworkScanOperationInitializer instance
     */
    @Bean
    NetworkScanOperationInitializer networkScanOperationInitializer() {
        // The initializer receives the whole repository provider rather than a specific
        // repository, so it resolves repositories on its own.
        return NetworkScanOperationInitializer.builder()
                .scanTargetsCalculator(scanTargetsCalculator)
                .conversionService(coreConversionService)
                .coreConnectionRegister(coreConnectionRegister)
                .repoProvider(repoProvider)
                .build();
    }

    /**
     * Builds {@link NetworkScanOpFactory}.
     *
     * @return NetworkScanOpFactory instance
     */
    @Bean
    NetworkScanOpFactory networkScanOpFactory() {
        // Both sibling calls go through the configuration proxy and return the registered
        // singletons. If bean-method proxying were turned off, each call would build a fresh
        // instance, separate from the beans in the container.
        return NetworkScanOpFactory.builder()
                .initializer(networkScanOperationInitializer())
                .responseHandler(addressScanJobResponseProcessor())
                .build();
    }

    /**
     * Builds {@link AddressScanJobFinishedResponseHandler}.
     *
     * @return AddressScanJobFinishedResponseHandler instance
     */
    @Bean
    AddressScanJobFinishedResponseHandler addressScanJobResponseProcessor() {
        // The bean name is addressScanJobResponseProcessor even though the class is a handler. The
        // processor it gets comes from the sibling bean method and is the same singleton.
        return AddressScanJobFinishedResponseHandler.builder()
                .eventMulticaster(eventMulticaster)
                .operationRegister(operationRegister)
                .deviceRegister(deviceRegister)
                .processor(addressScanJobResultProcessorSupport())
                .build();
    }

    /**
     * Builds {@link AddressScanJobResultProcessor}.
     *
     * @return AddressScanJobResultProcessor instance
     */
    @Bean
    AddressScanJobResultProcessor addressScanJobResultProcessorSupport() {
        // This is the only bean here that receives the device component, and it is registered
        // under the name addressScanJobResultProcessorSupport.
        return AddressScanJobResultProcessor.builder()
                .repoProvider(repoProvider)
                .deviceComponent(deviceComponent)
                .build();
    }
}
