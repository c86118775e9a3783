/*
 * Wires the core's operation layer and its server-side TCP stack into Spring. The imported
 * configurations supply the registers, operation managers, operation factories and adapters, which
 * reach this class through its Lombok-generated constructor. The bean methods combine them into
 * CoreApi, the OpManagement it is built with, and the TCP server with its configuration factory.
 * Because the class is a full @Configuration, a call from one bean method to another, such as
 * tcpServer() inside operationManagement(), returns the container's singleton rather than a fresh
 * object. This is why OpManagement and the TCP configuration factory share the same server,
 * connection register and operation register.
 */
package net.dravevan.business.core.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.CoreApiImpl;
import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.DataReceiverImpl;
import net.dravevan.business.core.DeviceOutputFile;
import net.dravevan.business.core.LogFileResponseSyncer;
import net.dravevan.business.core.OpManagement;
import net.dravevan.business.core.OpManagementImpl;
import net.dravevan.business.core.OperationCloseMonitor;
import net.dravevan.business.core.common.adapter.RemoteCoreAdapter;
import net.dravevan.business.core.common.connection.CoreConnectionFactory;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.backup.BackupOpFactory;
import net.dravevan.business.core.specific.operation.backup.BackupOperationManager;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOpFactory;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperationManager;
import net.dravevan.business.core.specific.operation.push.ConfigPushOpFactory;
import net.dravevan.business.core.specific.operation.push.PushOperationManager;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOpFactory;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperationManager;
import net.dravevan.business.core.tcp.NegotiationProcessorFactoryImpl;
import net.dravevan.business.core.tcp.RemoteCoreConnectionCloseListenerImpl;
import net.dravevan.business.core.tcp.TcpServerConfigFactory;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.system.service.impl.NetxmsConnectionMonitorService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

import software.pritanor.tcp.DataReceiver;
import software.pritanor.tcp.security.AccessKeyFactory;
import software.pritanor.tcp.security.DefaultAccessKeyFactory;
import software.pritanor.tcp.server.ConnectionCloseListener;
import software.pritanor.tcp.server.SpringTcpServer;
import software.pritanor.tcp.server.TcpServer;
import software.pritanor.tcp.server.connection.interceptor.negotiation.ServerNegotiationProcessorFactory;

@Configuration
@Import({
        CorePropertiesConfiguration.class,
        CoreCommonConfiguration.class,

        DiscoveryOpConfiguration.class,
        BackupOpConfiguration.class,
        PushOpConfiguration.class,
        ScanOpConfiguration.class,

        ResponseHandlerConfiguration.class,
        ResponseReceiverConfiguration.class,
        AdapterConfiguration.class,

        CoreConnectionFactoryConfiguration.class,

        ProblematicConstructorConfigurationResolver.class
})
@RequiredArgsConstructor
public class CoreConfiguration {

    // Used only by tcpServerConfigFactory, which receives the whole context instead of single
    // beans.
    private final ApplicationContext applicationContext;
    private final CoreProperties coreProperties;

    private final DeviceOutputFile deviceOutputFile;
    private final DeviceRegister deviceRegister;
    private final OperationRegister operationRegister;
    private final CoreConnectionRegister coreConnectionRegister;
    private final LogFileResponseSyncer logFileResponseSyncer;
    private final CoreConnectionFactory coreConnectionFactory;
    private final DiscoveryOperationManager discoveryOperationManager;
    private final BackupOperationManager backupOperationManager;
    // This field is matched by its type, PushOperationManager. PushOpConfiguration registers that
    // bean under the method name configPushOperation, so the field and bean names can differ
    // without breaking injection.
    private final PushOperationManager configPushOperationManager;
    private final NetworkScanOperationManager networkScanOperationManager;

    private final DiscoveryOpFactory discoveryOpFactory;
    private final BackupOpFactory backupOpFactory;
    private final ConfigPushOpFactory pushOpFactory;
    private final NetworkScanOpFactory networkScanOpFactory;

    private final RepositoryProvider repoProvider;
    // This closure scheduler and the two executors below are passed only to
    // tcpServerConfigFactory.
    private final ThreadPoolTaskScheduler connectionClosureTaskScheduler;

    private final RemoteCoreAdapter remoteCoreAdapter;

    private final ThreadPoolTaskExecutor ioAcceptorTaskExecutor;
    // Declared as the plain TaskExecutor interface. The TCP configuration factory uses it as the
    // reader executor for incoming data.
    private final TaskExecutor responseHandlingTaskExecutor;

    private final CoreEventMulticaster coreEventMulticaster;

    private final NetxmsConnectionMonitorService netxmsConnectionMonitorService;

    @Bean
    CoreApi coreApi() {
        // Pairs each operation kind (discovery, backup, push and network scan) with its manager
        // and its factory. The system settings repository is looked up from the RepositoryProvider
        // once, when this bean is created.
        return CoreApiImpl.builder()
                .opManagement(operationManagement())
                .discoveryOperationManager(discoveryOperationManager)
                .discoveryOpFactory(discoveryOpFactory)
                .backupOperationManager(backupOperationManager)
                .backupOpFactory(backupOpFactory)
                .pushOperationManager(configPushOperationManager)
                .pushOpFactory(pushOpFactory)
                .networkScanOperationManager(networkScanOperationManager)
                .networkScanOpFactory(networkScanOpFactory)
                .systemSettingsRepo(repoProvider.lookup(SystemSettingsRepository.class))
                .build();
    }

    @Bean
    OpManagement operationManagement() {
        // Receives the same tcpServer and tcpServerConfigFactory singletons that are registered as
        // beans. It also receives the connection factory, the registers and the output file
        // injected from the imported configurations. ZoneRepository is looked up once at creation
        // time.
        return OpManagementImpl.builder()
                .coreProperties(coreProperties)
                .tcpServer(tcpServer())
                .tcpServerConfigFactory(tcpServerConfigFactory())
                .operationRegister(operationRegister)
                .deviceRegister(deviceRegister)
                .connectionRegister(coreConnectionRegister)
                .logFileResponseSyncer(logFileResponseSyncer)
                .connectionFactory(coreConnectionFactory)
                .deviceOutputFile(deviceOutputFile)
                .zoneRepo(repoProvider.lookup(ZoneRepository.class))
                .netxmsConnectionMonitorService(netxmsConnectionMonitorService)
                .coreEventMulticaster(coreEventMulticaster)
                .build();
    }

    @Bean
    AccessKeyFactory accessKeyFactory() {
        // Its only consumer in this class is negotiationProcessorFactory.
        return new DefaultAccessKeyFactory();
    }

    @Bean
    ConnectionCloseListener connectionCloseListener() {
        // Shares coreConnectionRegister with OpManagement and the negotiation processor factory,
        // so connections closed through this listener are handled against the same register.
        return new RemoteCoreConnectionCloseListenerImpl(coreConnectionRegister);
    }

    @Bean
    TcpServer tcpServer() {
        // Created with no arguments. OpManagement receives both this server and
        // tcpServerConfigFactory, which carries the server's settings and collaborators.
        return new SpringTcpServer();
    }

    @Bean
    DataReceiver dataReceiver() {
        // Wraps remoteCoreAdapter and is handed to tcpServerConfigFactory as the receiver for
        // incoming data.
        return new DataReceiverImpl(remoteCoreAdapter);
    }

    @Bean
    TcpServerConfigFactory tcpServerConfigFactory() {
        // Collects everything the server side needs: properties, the context, the closure
        // scheduler, the data receiver, negotiation, the acceptor and reader executors, and the
        // close listener. The calls to other bean methods here resolve to their singletons.
        return TcpServerConfigFactory.builder()
                .coreProperties(coreProperties)
                .applicationContext(applicationContext)
                .connectionClosureTaskScheduler(connectionClosureTaskScheduler)
                .dataReceiver(dataReceiver())
                .negotiationProcessorFactory(negotiationProcessorFactory())
                .ioAcceptorTaskExecutor(ioAcceptorTaskExecutor)
                .ioReaderExecutor(responseHandlingTaskExecutor)
                .connectionCloseListener(connectionCloseListener()).build();
    }

    @Bean
    ServerNegotiationProcessorFactory negotiationProcessorFactory() {
        // Receives the whole RepositoryProvider rather than one looked-up repository, together
        // with the access key factory and the registers shared with OpManagement.
        return NegotiationProcessorFactoryImpl.builder()
                .coreProperties(coreProperties)
                .repositoryProvider(repoProvider)
                .coreConnectionRegister(coreConnectionRegister)
                .accessKeyFactory(accessKeyFactory())
                .operationRegister(operationRegister)
                .build();
    }

    @Bean
    OperationCloseMonitor opCloseMonitor() {
        // Built only on the operation register. No other bean method in this class references it.
        return new OperationCloseMonitor(operationRegister);
    }
}
