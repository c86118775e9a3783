package net.dravevan.core.configuration;

import lombok.RequiredArgsConstructor;

import net.dravevan.core.CoreProperties;
import net.dravevan.core.api.CoreForwardingResponseSender;
import net.dravevan.core.api.CoreRequestReceiver;
import net.dravevan.core.api.JobExecutors;
import net.dravevan.core.api.handler.CancelOperationRequestHandler;
import net.dravevan.core.api.handler.DiscardJobRequestHandler;
import net.dravevan.core.api.handler.GetLogFileRequestHandler;
import net.dravevan.core.api.handler.OperationBackupStartRequestHandler;
import net.dravevan.core.api.handler.OperationDiscoveryStartRequestHandler;
import net.dravevan.core.api.handler.OperationNetworkScanStartRequestHandler;
import net.dravevan.core.api.handler.OperationPushStartRequestHandler;
import net.dravevan.core.api.handler.ThreadPoolConfigurationRequestHandler;
import net.dravevan.core.api.handler.UpdateLogLevelRequestHandler;
import net.dravevan.core.api.registry.JobRegistry;
import net.dravevan.core.service.backup.BackupService;
import net.dravevan.core.service.connection.CliConnectionFactoryProvider;
import net.dravevan.core.service.discovery.DiscoveryService;
import net.dravevan.core.service.push.CliConfigPushService;
import net.dravevan.core.service.scan.ScanService;
import net.dravevan.core.util.JobThreadPoolTaskExecutor;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.support.ExecutorServiceAdapter;

import software.pritanor.core_api.RequestReceiver;
import software.pritanor.core_api.ResponseSender;

/**
 * The Core's request handlers, its services and the two ends it talks to the server through.
 */
@Configuration
@RequiredArgsConstructor
public class CoreApiConfiguration {

    private final CoreProperties coreProperties;
    private final JobExecutors jobExecutors;
    private final JobThreadPoolTaskExecutor expectTaskExecutor;
    private final ScanService scanService;
    private final ConfigurableLogbackLoggingSystem loggingSystem;

    @Bean
    public ResponseSender coreForwardingResponseSender() {
        return new CoreForwardingResponseSender();
    }

    @Bean
    public JobRegistry jobRegistry() {
        return new JobRegistry();
    }

    @Bean
    public CliConnectionFactoryProvider cliConnectionFactoryProvider() {
        return new CliConnectionFactoryProvider(new ExecutorServiceAdapter(expectTaskExecutor));
    }

    @Bean
    public DiscoveryService discoveryService() {
        return new DiscoveryService(cliConnectionFactoryProvider());
    }

    @Bean
    public BackupService backupService() {
        return new BackupService(cliConnectionFactoryProvider());
    }

    @Bean
    public CliConfigPushService cliConfigPushService() {
        return new CliConfigPushService(cliConnectionFactoryProvider());
    }

    @Bean
    public RequestReceiver coreRequestReceiver() {
        final ResponseSender responseSender = coreForwardingResponseSender();
        return CoreRequestReceiver.builder()
                .discoveryStartRequestHandler(OperationDiscoveryStartRequestHandler.builder()
                        .coreProperties(coreProperties)
                        .jobRegistry(jobRegistry())
                        .responseSender(responseSender)
                        .jobExecutors(jobExecutors)
                        .discoveryService(discoveryService())
                        .build())
                .backupStartRequestHandler(OperationBackupStartRequestHandler.builder()
                        .coreProperties(coreProperties)
                        .jobRegistry(jobRegistry())
                        .responseSender(responseSender)
                        .jobExecutors(jobExecutors)
                        .backupService(backupService())
                        .build())
                .pushStartRequestHandler(OperationPushStartRequestHandler.builder()
                        .coreProperties(coreProperties)
                        .jobRegistry(jobRegistry())
                        .responseSender(responseSender)
                        .jobExecutors(jobExecutors)
                        .cliConfigPushService(cliConfigPushService())
                        .build())
                .networkScanStartRequestHandler(OperationNetworkScanStartRequestHandler.builder()
                        .coreProperties(coreProperties)
                        .jobRegistry(jobRegistry())
                        .responseSender(responseSender)
                        .jobExecutors(jobExecutors)
                        .scanService(scanService)
                        .build())
                .cancelOperationRequestHandler(CancelOperationRequestHandler.builder()
                        .jobRegistry(jobRegistry())
                        .responseSender(responseSender)
                        .build())
                .discardJobRequestHandler(DiscardJobRequestHandler.builder()
                        .jobRegistry(jobRegistry())
                        .build())
                .getLogFileRequestHandler(GetLogFileRequestHandler.builder()
                        .loggingSystem(loggingSystem)
                        .responseSender(responseSender)
                        .build())
                .updateLogLevelRequestHandler(UpdateLogLevelRequestHandler.builder()
                        .loggingSystem(loggingSystem)
                        .messageSender(responseSender)
                        .build())
                .threadPoolConfigurationRequestHandler(ThreadPoolConfigurationRequestHandler.builder()
                        .jobExecutors(jobExecutors)
                        .build())
                .build();
    }
}
