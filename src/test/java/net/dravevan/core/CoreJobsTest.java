package net.dravevan.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ch.qos.logback.classic.Level;

import net.dravevan.core.api.JobExecutors;
import net.dravevan.core.api.job.DiscoveryJob;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.MapPropertySource;

import software.pritanor.core_api.CoreRequest;
import software.pritanor.core_api.CoreResponse;
import software.pritanor.core_api.RequestReceiver;
import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.ConnectionOptions;
import software.pritanor.core_api.data.ConnectorConfig;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.DeviceDto;
import software.pritanor.core_api.data.Port;
import software.pritanor.core_api.data.ThreadPoolConfig;
import software.pritanor.core_api.operation.OperationStartResponse;
import software.pritanor.core_api.operation.backup.BackupJobFinishedMessage;
import software.pritanor.core_api.operation.backup.OperationBackupStartRequest;
import software.pritanor.core_api.operation.cancel.CancelOperationRequest;
import software.pritanor.core_api.operation.cancel.CancelOperationResponse;
import software.pritanor.core_api.operation.discovery.DiscoveryJobFinishedMessage;
import software.pritanor.core_api.operation.discovery.DiscoveryJobResult;
import software.pritanor.core_api.operation.discovery.OperationDiscoveryStartRequest;
import software.pritanor.core_api.operation.discovery.data.AuthenticationError;
import software.pritanor.core_api.operation.discovery.data.AuthenticationResult;
import software.pritanor.core_api.operation.discovery.data.ConnectionError;
import software.pritanor.core_api.operation.push.OperationPushStartRequest;
import software.pritanor.core_api.operation.push.PromptMatchingMode;
import software.pritanor.core_api.operation.push.PushAdvancedSettingsDto;
import software.pritanor.core_api.operation.push.PushJobFinishedMessage;
import software.pritanor.core_api.operation.scan.AddressScanJobFinishedMessage;
import software.pritanor.core_api.operation.scan.OperationNetworkScanStartRequest;
import software.pritanor.core_api.other.file.GetLogFileRequest;
import software.pritanor.core_api.other.file.GetLogFileResponse;
import software.pritanor.core_api.other.logging.LogLevel;
import software.pritanor.core_api.other.logging.UpdateLogLevelRequest;
import software.pritanor.core_api.other.logging.UpdateLogLevelResponse;
import software.pritanor.core_api.other.thread.ThreadPoolConfigurationRequest;
import software.pritanor.core_api.shared.CliModeChangeAuthMethod;
import software.pritanor.core_api.shared.CliModeChangePassword;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

import stubs.device.DeviceStandIn;

/**
 * The Core's jobs, sent as the server sends them to its request receiver, against the OcNOS device
 * stand-in on loopback.
 */
class CoreJobsTest {

    private static final String ZONE = "zone-1";
    private static final long WAIT_SECONDS = 60;

    @TempDir
    static Path tempDir;

    private static DeviceStandIn device;
    private static Path configFile;
    private static int sshPort;
    private static int telnetPort;

    private static AnnotationConfigApplicationContext context;
    private static RequestReceiver core;
    private static final LinkedBlockingQueue<CoreResponse> responses = new LinkedBlockingQueue<>();

    @BeforeAll
    static void startDeviceAndCore() throws IOException {
        configFile = tempDir.resolve("running-config.txt");
        try (InputStream config = CoreJobsTest.class.getResourceAsStream("/device/ocnos-running-config.txt")) {
            Files.copy(config, configFile, StandardCopyOption.REPLACE_EXISTING);
        }
        device = DeviceStandIn.builder()
                .hostname("OcNOS").model("VM").username("admin").password("secret").enablePassword("enable-secret")
                .configFile(configFile).build();
        sshPort = device.startSsh(0);
        telnetPort = device.startTelnet(0);

        context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
                "dravevan.core.expect-timeout", "4000",
                "dravevan.core.connect-timeout", "3000",
                "dravevan.core.dns-timeout", "500",
                "dravevan.core.ping-timeout", "500")));
        context.register(CoreApplication.class, LoggingConfiguration.class);
        context.refresh();

        context.getBean("coreForwardingResponseSender", ResponseSender.class).setDelegate(new ResponseSender() {
            @Override
            public void sendResponse(CoreResponse response) {
                responses.add(response);
            }

            @Override
            public void setDelegate(ResponseSender responseSender) {
                // not needed
            }
        });
        core = context.getBean(RequestReceiver.class);

        // the server sizes the pools before it sends any job
        final ThreadPoolConfigurationRequest pools = request(new ThreadPoolConfigurationRequest());
        pools.setDiscoveryThreadPoolConfig(pool(4));
        pools.setBackupThreadPoolConfig(pool(4));
        pools.setPushThreadPoolConfig(pool(4));
        pools.setScanThreadPoolConfig(pool(4));
        pools.setExpectThreadPoolConfig(pool(16));
        core.receiveRequest(pools);
    }

    @AfterAll
    static void stop() throws IOException {
        context.close();
        device.close();
    }

    @Test
    void discoveryFindsConnectorCredentialEnablePasswordAndDeviceInfo() throws InterruptedException {
        final Credential wrong = credential(1L, "admin", "wrong");
        final Credential right = credential(2L, "admin", "secret");
        final OperationDiscoveryStartRequest request = discoveryRequest(Set.of(sshConnector(), telnetConnector()),
                new LinkedHashSet<>(List.of(wrong, right)),
                new LinkedHashSet<>(List.of(new CliModeChangePassword(7L, "not-it"), new CliModeChangePassword(8L, "enable-secret"))));

        core.receiveRequest(request);

        final OperationStartResponse started = await(OperationStartResponse.class, request.getOpId());
        assertEquals(Set.of("device-1"), started.getAcceptedJobs());
        final DiscoveryJobResult result = await(DiscoveryJobFinishedMessage.class, request.getOpId()).getResult();

        assertNull(result.getRuntimeError());
        assertTrue(result.isDiscovered());
        assertEquals(DeviceVendor.OCNOS, result.getDeviceInfoResult().getDeviceVendor());
        assertEquals(DeviceType.OCNOS_SWITCH, result.getDeviceInfoResult().getDeviceType());
        assertEquals("VM", result.getDeviceInfoResult().getDeviceModel());

        final AuthenticationResult login = result.getAuthenticationResults().iterator().next();
        assertEquals(ConnectorType.SSH, login.getType());
        assertNull(login.getError());
        assertEquals(2L, login.getDiscoverySuccessfulCredential().getId());
        assertEquals(2, login.getCredentials().size());
        assertEquals(1, result.getServiceConnectResults().stream()
                .filter(connect -> connect.getType() == ConnectorType.SSH && connect.getError() == null).count());

        assertTrue(result.getModeSwitchResult().deviceHasEnableMode());
        assertEquals(CliModeChangeAuthMethod.MODE_CHANGE_PASSWORD, result.getModeSwitchResult().getEnableAuthMethod());
        assertEquals(8L, result.getModeSwitchResult().getEnablePassword().getId());
        assertTrue(result.getModeSwitchResult().deviceHasConfigureMode());
        assertEquals(CliModeChangeAuthMethod.NONE, result.getModeSwitchResult().getConfigureAuthMethod());
    }

    @Test
    void wrongPasswordAndClosedPortAreReportedByStage() throws IOException, InterruptedException {
        final int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        final ConnectorConfig closed = connector(3L, ConnectorType.SSH, closedPort);
        final OperationDiscoveryStartRequest request = discoveryRequest(Set.of(closed, telnetConnector()),
                Set.of(credential(1L, "admin", "wrong")), Set.of());

        core.receiveRequest(request);
        final DiscoveryJobResult result = await(DiscoveryJobFinishedMessage.class, request.getOpId()).getResult();

        assertFalse(result.isDiscovered());
        assertEquals(ConnectionError.SERVICE_UNAVAILABLE, result.getServiceCheckResults().stream()
                .filter(check -> check.getType() == ConnectorType.SSH).findFirst().orElseThrow().getError());
        final AuthenticationResult telnetLogin = result.getAuthenticationResults().iterator().next();
        assertEquals(ConnectorType.TELNET, telnetLogin.getType());
        assertEquals(AuthenticationError.AUTHENTICATION_FAILED, telnetLogin.getError());
    }

    @Test
    void refusalWhoseFirstPieceLooksLikeAPromptIsARefusedLogin() throws IOException, InterruptedException {
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            final Thread sessions = new Thread(() -> {
                // the Core's port check closes its connection at once
                session:
                while (true) {
                    try (Socket socket = device.accept()) {
                        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                        final OutputStream out = socket.getOutputStream();
                        for (String prompt : List.of("Username: ", "Password: ")) {
                            out.write(prompt.getBytes(StandardCharsets.US_ASCII));
                            out.flush();
                            if (in.readLine() == null) {
                                continue session;
                            }
                        }
                        // "% " alone ends as a Junos prompt does
                        out.write("\r\n% ".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                        Thread.sleep(200);
                        out.write("Authentication failed\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    } catch (IOException | InterruptedException e) {
                        return;
                    }
                }
            });
            sessions.setDaemon(true);
            sessions.start();
            final OperationDiscoveryStartRequest request = discoveryRequest(Set.of(connector(4L, ConnectorType.TELNET, device.getLocalPort())),
                    Set.of(credential(1L, "admin", "wrong")), Set.of());

            core.receiveRequest(request);
            final DiscoveryJobResult result = await(DiscoveryJobFinishedMessage.class, request.getOpId()).getResult();

            assertEquals(AuthenticationError.AUTHENTICATION_FAILED, result.getAuthenticationResults().iterator().next().getError());
        }
    }

    @Test
    void backupOverTelnetStoresTheRunningConfigAndPushChangesIt() throws IOException, InterruptedException {
        final String before = backup(ConnectorType.TELNET, telnetPort);
        assertTrue(before.startsWith("!"), before);
        assertTrue(before.contains("interface eth1\n shutdown"), before);

        final DeviceDto pushed = deviceDto(ConnectorType.SSH, sshPort);
        final OperationPushStartRequest push = request(new OperationPushStartRequest());
        push.setConnectionOptions(new ConnectionOptions());
        push.setCommandToDevices(Map.of("snmp-server community stand-in ro\nshow version", List.of(pushed)));
        push.setRequireEnableMode(true);
        push.setRequireConfigureMode(false);
        push.setPushPresetId(5L);
        push.setPushAdvancedSettings(new PushAdvancedSettingsDto(PromptMatchingMode.LEARNING, -1, null, null, null));
        core.receiveRequest(push);
        final PushJobFinishedMessage pushResult = await(PushJobFinishedMessage.class, push.getOpId());
        assertNull(pushResult.getResult().getRuntimeError());
        assertEquals(2, pushResult.getResult().getOutputs().size());
        assertTrue(pushResult.getResult().getOutputs().get(0).getOutput().contains("Unknown command"));
        assertTrue(pushResult.getResult().getOutputs().get(1).getOutput().contains("Hardware Model: VM"));

        final OperationPushStartRequest configure = request(new OperationPushStartRequest());
        configure.setConnectionOptions(new ConnectionOptions());
        configure.setCommandToDevices(Map.of("snmp-server community stand-in ro", List.of(pushed)));
        configure.setRequireEnableMode(true);
        configure.setRequireConfigureMode(true);
        configure.setPushAdvancedSettings(new PushAdvancedSettingsDto(PromptMatchingMode.SIMPLE, 5, null, null, null));
        core.receiveRequest(configure);
        assertNull(await(PushJobFinishedMessage.class, configure.getOpId()).getResult().getRuntimeError());

        assertTrue(Files.readString(configFile).contains("snmp-server community stand-in ro"));
        final String after = backup(ConnectorType.SSH, sshPort);
        assertTrue(after.contains("snmp-server community stand-in ro"), after);
    }

    @Test
    void scanReportsWhatAnswersOnEachAddress() throws InterruptedException {
        final OperationNetworkScanStartRequest request = request(new OperationNetworkScanStartRequest());
        request.setConnectionOptions(new ConnectionOptions());
        request.setConnectorConfigs(Set.of(sshConnector(), telnetConnector()));
        request.setScanPresetId(3L);
        request.setScanTargets(Set.of("127.0.0.1", "127.0.0.2"));
        core.receiveRequest(request);

        final List<AddressScanJobFinishedMessage> results = new ArrayList<>();
        results.add(await(AddressScanJobFinishedMessage.class, request.getOpId()));
        results.add(await(AddressScanJobFinishedMessage.class, request.getOpId()));
        for (AddressScanJobFinishedMessage message : results) {
            final boolean standInAddress = message.getResult().getAddress().equals("127.0.0.1");
            assertNull(message.getResult().getRuntimeError());
            assertEquals(3L, message.getResult().getNetworkScanPresetId());
            assertEquals(standInAddress, message.getResult().getSshAvailable());
            assertEquals(standInAddress, message.getResult().getTelnetAvailable());
        }
    }

    @Test
    void cancelStopsARunningPush() throws IOException, InterruptedException {
        // a service that accepts connections and never answers keeps the job running
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            final List<Socket> accepted = Collections.synchronizedList(new ArrayList<>());
            final Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        accepted.add(silent.accept());
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();

            final OperationPushStartRequest request = request(new OperationPushStartRequest());
            request.setConnectionOptions(new ConnectionOptions());
            request.setCommandToDevices(Map.of("show version", List.of(deviceDto(ConnectorType.TELNET, silent.getLocalPort()))));
            request.setPushAdvancedSettings(new PushAdvancedSettingsDto(PromptMatchingMode.LEARNING, -1, null, null, null));
            core.receiveRequest(request);
            assertEquals(Set.of("device-1"), await(OperationStartResponse.class, request.getOpId()).getAcceptedJobs());
            Thread.sleep(500);

            final CancelOperationRequest cancel = new CancelOperationRequest();
            cancel.setOpId(request.getOpId());
            cancel.setZoneId(ZONE);
            core.receiveRequest(cancel);

            assertEquals(Set.of("device-1"), await(CancelOperationResponse.class, request.getOpId()).getCancelledJobs());
            // the login would have timed out by now; a cancelled job sends no result
            Thread.sleep(5000);
            assertTrue(responses.stream().noneMatch(response -> response instanceof PushJobFinishedMessage
                    && response.getOpId().equals(request.getOpId())));
            for (Socket socket : accepted) {
                socket.close();
            }
        }
    }

    @Test
    void logLevelLogFileAndThreadPoolsFollowTheServer() throws InterruptedException {
        final UpdateLogLevelRequest trace = request(new UpdateLogLevelRequest());
        trace.setLevel(LogLevel.TRACE);
        core.receiveRequest(trace);
        assertEquals(LogLevel.TRACE, await(UpdateLogLevelResponse.class, trace.getOpId()).getCurrentLogLevel());
        assertEquals(Level.TRACE, context.getBean(ConfigurableLogbackLoggingSystem.class).getLoggerLevel(CoreApplication.CORE_PACKAGE_NAME));

        final UpdateLogLevelRequest info = request(new UpdateLogLevelRequest());
        info.setLevel(LogLevel.INFO);
        core.receiveRequest(info);
        assertEquals(LogLevel.INFO, await(UpdateLogLevelResponse.class, info.getOpId()).getCurrentLogLevel());

        final GetLogFileRequest logFile = request(new GetLogFileRequest());
        core.receiveRequest(logFile);
        final GetLogFileResponse logFileResponse = await(GetLogFileResponse.class, logFile.getOpId());
        assertNull(logFileResponse.getLogFile());
        assertNotNull(logFileResponse.getError());

        assertEquals(4, context.getBean(JobExecutors.class).getExecutor(DiscoveryJob.class).getCorePoolSize());
        assertEquals(16, context.getBean(JobExecutors.class).getExpectExecutor().getCorePoolSize());
    }

    @Test
    void threadPoolsGrowPastTheirMaxSizeAndShrinkBack() {
        final JobExecutors executors = context.getBean(JobExecutors.class);

        core.receiveRequest(pools(8, 32));
        assertEquals(8, executors.getExecutor(DiscoveryJob.class).getCorePoolSize());
        assertEquals(32, executors.getExpectExecutor().getCorePoolSize());

        core.receiveRequest(pools(4, 16));
        assertEquals(4, executors.getExecutor(DiscoveryJob.class).getMaxPoolSize());
        assertEquals(16, executors.getExpectExecutor().getMaxPoolSize());
    }

    private static String backup(ConnectorType connectorType, int port) throws InterruptedException {
        final OperationBackupStartRequest request = request(new OperationBackupStartRequest());
        request.setConnectionOptions(new ConnectionOptions());
        request.setDevices(Set.of(deviceDto(connectorType, port)));
        core.receiveRequest(request);
        final BackupJobFinishedMessage message = await(BackupJobFinishedMessage.class, request.getOpId());
        assertNull(message.getResult().getError(), () -> String.valueOf(message.getResult()));
        assertNull(message.getResult().getRuntimeError());
        return new String(message.getResult().getBackup(), StandardCharsets.UTF_8);
    }

    private static DeviceDto deviceDto(ConnectorType connectorType, int port) {
        final Connection connection = new Connection();
        connection.setConnectorType(connectorType);
        connection.setPort(port(port));
        connection.setCredentials(credential(2L, "admin", "secret"));
        connection.setEnablePassword(new CliModeChangePassword(8L, "enable-secret"));
        final DeviceDto device = new DeviceDto();
        device.setUuid("device-1");
        device.setAddress("127.0.0.1");
        device.setDeviceType(DeviceType.OCNOS_SWITCH);
        device.setConnections(Set.of(connection));
        return device;
    }

    private static OperationDiscoveryStartRequest discoveryRequest(Set<ConnectorConfig> connectors, Set<Credential> credentials,
                                                                   Set<CliModeChangePassword> passwords) {
        final software.pritanor.core_api.operation.discovery.data.DeviceDto device = new software.pritanor.core_api.operation.discovery.data.DeviceDto();
        device.setUuid("device-1");
        device.setAddress("127.0.0.1");
        final OperationDiscoveryStartRequest request = request(new OperationDiscoveryStartRequest());
        request.setConnectionOptions(new ConnectionOptions());
        request.setDevices(Set.of(device));
        request.setCommonConnectorConfigs(connectors);
        request.setCommonCredentials(credentials);
        request.setCliModeChangePasswords(passwords);
        return request;
    }

    private static ConnectorConfig sshConnector() {
        return connector(1L, ConnectorType.SSH, sshPort);
    }

    private static ConnectorConfig telnetConnector() {
        return connector(2L, ConnectorType.TELNET, telnetPort);
    }

    private static ConnectorConfig connector(Long id, ConnectorType type, int portNumber) {
        final ConnectorConfig connector = new ConnectorConfig();
        connector.setId(id);
        connector.setType(type);
        connector.setPorts(Set.of(port(portNumber)));
        return connector;
    }

    private static Port port(int portNumber) {
        final Port port = new Port();
        port.setId((long) portNumber);
        port.setPortNumber(portNumber);
        return port;
    }

    private static Credential credential(Long id, String username, String password) {
        return Credential.newPasswordCredential(id, username, password);
    }

    private static ThreadPoolConfigurationRequest pools(int jobSize, int expectSize) {
        final ThreadPoolConfigurationRequest pools = request(new ThreadPoolConfigurationRequest());
        pools.setDiscoveryThreadPoolConfig(pool(jobSize));
        pools.setBackupThreadPoolConfig(pool(jobSize));
        pools.setPushThreadPoolConfig(pool(jobSize));
        pools.setScanThreadPoolConfig(pool(jobSize));
        pools.setExpectThreadPoolConfig(pool(expectSize));
        return pools;
    }

    private static ThreadPoolConfig pool(int size) {
        final ThreadPoolConfig config = new ThreadPoolConfig();
        config.setCoreSize(size);
        config.setMaxSize(size);
        config.setKeepAliveSecs(60);
        return config;
    }

    private static <T extends CoreRequest> T request(T request) {
        request.setOpId(UUID.randomUUID().toString());
        request.setZoneId(ZONE);
        return request;
    }

    /**
     * Takes the next response of the type for the operation, leaving the others queued.
     */
    private static <T extends CoreResponse> T await(Class<T> type, String opId) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(WAIT_SECONDS);
        while (System.currentTimeMillis() < deadline) {
            synchronized (responses) {
                for (CoreResponse response : responses) {
                    if (type.isInstance(response) && opId.equals(response.getOpId())) {
                        responses.remove(response);
                        return type.cast(response);
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + type.getSimpleName() + " for operation " + opId);
    }

    /**
     * The logging system Spring Boot would hand the application.
     */
    @Configuration
    static class LoggingConfiguration {

        @Bean
        ConfigurableLogbackLoggingSystem loggingSystem() {
            return new ConfigurableLogbackLoggingSystem(CoreJobsTest.class.getClassLoader());
        }
    }
}
