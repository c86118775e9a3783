/*
 * Wires shared core services as Spring beans from three constructor-injected dependencies: the
 * core properties, Spring's application event multicaster and a thread pool executor for device
 * output writing. It wraps the Spring multicaster in a core event multicaster adapter and creates
 * the operation, device and connection registers. It builds a conversion service that carries the
 * domain converters. It also creates a device output file and starts it on the executor when the
 * bean is made.
 */
package net.dravevan.business.core.cfg;

import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.DeviceOutputFile;
import net.dravevan.business.core.LogFileResponseSyncer;
import net.dravevan.business.core.ScanTargetsCalculator;
import net.dravevan.business.core.SpringEventMulticasterAdapter;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.connection.CoreConnectionRegisterImpl;
import net.dravevan.business.core.common.connection.LastReceiveTimeUpdater;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.DeviceRegisterImpl;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.common.register.OperationRegisterImpl;
import net.dravevan.business.core.converter.CliModeChangeConverter;
import net.dravevan.business.core.converter.ConnectionConverter;
import net.dravevan.business.core.converter.ConnectorConfigConverter;
import net.dravevan.business.core.converter.CredentialConverter;
import net.dravevan.business.core.converter.PortConverter;
import net.dravevan.business.core.specific.operation.DeviceHistoryJobProducer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Spring {@link Configuration} for common used core services.
 *
 */
@Configuration
@RequiredArgsConstructor
public class CoreCommonConfiguration {

    private final CoreProperties coreProperties;
    private final ApplicationEventMulticaster eventMulticaster;
    private final ThreadPoolTaskExecutor deviceOutputWriterTaskExecutor;

    @Bean
    CoreEventMulticaster coreEventMulticaster() {
        return new SpringEventMulticasterAdapter(eventMulticaster);
    }

    @Bean
    OperationRegister operationRegister() {
        return new OperationRegisterImpl();
    }

    @Bean
    DeviceRegister deviceRegister() {
        return new DeviceRegisterImpl();
    }

    @Bean
    CoreConnectionRegister coreConnectionRegister() {
        return new CoreConnectionRegisterImpl();
    }

    @Bean
    LastReceiveTimeUpdater lastReceiveTimeUpdater() {
        // Calling the bean method directly goes through Spring's configuration proxy, so the
        // updater receives the singleton connection register bean rather than a second instance.
        return new LastReceiveTimeUpdater(coreConnectionRegister());
    }

    @Bean
    ConversionService coreConversionService() {
        // One port converter and one credential converter are created and reused, registered on
        // their own and also passed to the composite converters that delegate to them.
        PortConverter portConverter = new PortConverter();
        CredentialConverter credentialConverter = new CredentialConverter();

        // DefaultConversionService already carries Spring's standard converters, so the domain
        // converters are added alongside them.
        DefaultConversionService cs = new DefaultConversionService();
        cs.addConverter(new ConnectorConfigConverter(portConverter));
        cs.addConverter(portConverter);
        cs.addConverter(credentialConverter);
        cs.addConverter(new ConnectionConverter(portConverter, credentialConverter));
        cs.addConverter(new CliModeChangeConverter());
        return cs;
    }

    @Bean
    public ScanTargetsCalculator scanTargetsCalculator() {
        return new ScanTargetsCalculator();
    }

    @Bean
    LogFileResponseSyncer logFileResponseSyncer() {
        return new LogFileResponseSyncer();
    }

    @Bean
    DeviceOutputFile deviceOutputFile() {
        // The output directory comes from the core properties and is resolved with Paths.get, so a
        // relative value resolves against the process working directory.
        Path deviceOutputFilePath = Paths.get(coreProperties.getDeviceOutputDir());
        DeviceOutputFile deviceOutputFile = new DeviceOutputFile(deviceOutputFilePath);

        // The output file is handed to the executor as a task during bean creation, so it is
        // already submitted to the device output pool when other beans receive it.
        deviceOutputWriterTaskExecutor.execute(deviceOutputFile);

        return deviceOutputFile;
    }

    @Bean
    DeviceHistoryJobProducer resultMessageProducer() {
        // The producer is obtained from the class's static getInstance accessor instead of being
        // constructed here, and is registered under the bean name resultMessageProducer.
        return DeviceHistoryJobProducer.getInstance();
    }
}
