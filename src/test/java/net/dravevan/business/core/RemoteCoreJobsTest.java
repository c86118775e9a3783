package net.dravevan.business.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.connection.RemoteCoreConnection;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.Operation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.core.CoreApplication;
import net.dravevan.core.remote.ServerConnection;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.connector.connector_config.ConnectorConfigRepository;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.connector.port.PortRepository;
import net.dravevan.data.repository.credentials.cli_password.CliModeChangePasswordRepository;
import net.dravevan.data.repository.credentials.device_credentials.DeviceCredentialRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.device_connection.DeviceConnectionRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceConnectionEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.RemoteCoreDataEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.support.TransactionTemplate;

import software.pritanor.core_api.negotiation.init.SessionInitRequest;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.crypto.StringCryptorFactory;
import software.pritanor.jpa.CryptoAttributeConverter;
import software.pritanor.tcp.security.AccessKeyFactory;
import software.pritanor.tcp.security.AccessKeyHolder;
import software.pritanor.tcp.security.ValidationStringUtils;
import software.pritanor.tcp.server.connection.serializer.ServerJsonSerializer;

import stubs.device.DeviceStandIn;

/**
 * Remote cores: the server's TCP listener with REMOTE_CORE zones and the Core started as its own
 * program on loopback, running the server's jobs against the OcNOS device stand-in.
 */
@SpringJUnitConfig(CoreApiJobsTest.Server.class)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@DirtiesContext
@TestPropertySource(locations = "classpath:application.properties", properties = {
        "dravevan.server.core.negotiation-timeout=5000",
        "dravevan.server.core.tcp-so-timeout=10000",
        "dravevan.server.core.core-inactivity-timeout=30"})
class RemoteCoreJobsTest {

    private static final Duration WAIT = Duration.ofSeconds(60);

    private static Path tempDir;
    private static DeviceStandIn device;
    private static int sshPort;
    private static int telnetPort;

    @Autowired
    private CoreApi coreApi;
    @Autowired
    private Database database;
    @Autowired
    private RepositoryProvider repos;
    @Autowired
    private JpaTransactionManager transactionManager;
    @Autowired
    private AccessKeyFactory accessKeyFactory;
    @Autowired
    private CoreConnectionRegister connectionRegister;

    private GroupEntity group;
    private ConnectorConfigGroupEntity connectors;
    private DeviceCredentialEntity credential;
    private ZoneEntity zone;
    private AccessKeyHolder accessKey;
    private int serverPort;
    private ConfigurableApplicationContext remoteCore;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws IOException {
        tempDir = Files.createTempDirectory("remote-core-jobs");
        registry.add("dravevan.server.core.device-output-dir", () -> tempDir.resolve("device-output").toString());
        final Path configFile = tempDir.resolve("running-config.txt");
        try (InputStream config = RemoteCoreJobsTest.class.getResourceAsStream("/device/ocnos-running-config.txt")) {
            Files.copy(config, configFile, StandardCopyOption.REPLACE_EXISTING);
        }
        device = DeviceStandIn.builder()
                .hostname("OcNOS").model("VM").username("admin").password("secret").enablePassword("enable-secret")
                .configFile(configFile).build();
        sshPort = device.startSsh(0);
        telnetPort = device.startTelnet(0);
    }

    @BeforeAll
    void createZoneAndStartCore() throws Exception {
        final HsqlConfig config = new HsqlConfig(tempDir.resolve("db").resolve("dravevan").toString(), "remote-test-key");
        database.update(config);
        database.connect(config);
        CryptoAttributeConverter.setEncryptionPassword(config.getEncryptionKey());

        group = new GroupEntity();
        group.setLicenseKey("licence-key");
        group = repos.lookup(GroupRepository.class).save(group);
        final SystemSettings settings = new SystemSettings();
        settings.setGroup(group);
        repos.lookup(SystemSettingsRepository.class).save(settings);

        connectors = new ConnectorConfigGroupEntity();
        connectors.setName(ConnectorConfigGroupEntity.DEFAULT_NAME);
        connectors = repos.lookup(ConnectorConfigGroupRepository.class).save(connectors);
        connector(ConnectorType.SSH, sshPort);
        connector(ConnectorType.TELNET, telnetPort);
        credential = new DeviceCredentialEntity();
        credential.setUuid(UUID.randomUUID().toString());
        credential.setUsername("admin");
        credential.setPassword("secret");
        credential = repos.lookup(DeviceCredentialRepository.class).save(credential);
        final CliModeChangePasswordEntity enable = new CliModeChangePasswordEntity();
        enable.setUuid(UUID.randomUUID().toString());
        enable.setPassword("enable-secret");
        repos.lookup(CliModeChangePasswordRepository.class).save(enable);

        // a REMOTE_CORE zone gets its access key as the zone use cases create it
        accessKey = accessKeyFactory.create();
        zone = remoteZone("2", accessKey);

        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            serverPort = free.getLocalPort();
        }
        coreApi.getOpManagement().startTcpServer(serverPort);
        remoteCore = startCore(accessKey.getAccessKey());
    }

    @AfterAll
    void stopCoreAndDevice() throws IOException {
        remoteCore.close();
        device.close();
    }

    @Test
    void coreWithTheZonesAccessKeyConnects() {
        awaitTrue(() -> coreApi.getOpManagement().getZoneConnectionState(zone.getUuid()).isConnected(), "zone connected");
        assertTrue(connectionRegister.get(zone.getUuid()).isActive());
    }

    @Test
    void discoveryBackupAndPushRunThroughTheRemoteCore() throws IOException {
        awaitConnected(zone);
        final DeviceEntity added = device("remote");

        final DiscoveryOperation discovery = coreApi.runDiscoveryAndBackupOps(Set.of(added));
        awaitTerminated(discovery.getNextOperation());

        assertEquals(DeviceVendor.OCNOS, reload(added).getVendor());
        final List<BackupEntity> backups = repos.lookup(BackupRepository.class).findByDevice(reload(added));
        assertEquals(1, backups.size());
        assertTrue(new String(backups.get(0).getBytesBackup()).contains("interface eth1"));

        final PushOperation push = coreApi.runPushOp(preset("remote push", "snmp-server community remote ro", true),
                Set.of(reload(added)), ExecutorInfo.apiCall());
        awaitTerminated(push);
        assertTrue(Files.readString(tempDir.resolve("running-config.txt")).contains("snmp-server community remote ro"));
    }

    @Test
    void coreWithAWrongAccessKeyIsRefused() throws IOException {
        final AccessKeyHolder otherKey = accessKeyFactory.create();
        final ZoneEntity other = remoteZone("3", otherKey);
        // the zone's Core id with the keys of another access key
        final AccessKeyHolder wrong = accessKeyFactory.create();

        try (Socket socket = new Socket("127.0.0.1", serverPort)) {
            final SessionInitRequest init = new SessionInitRequest();
            init.setCoreId(otherKey.getCoreId());
            init.setCoreVersion("1.0.0");
            init.setCoreApiVersion("1");
            init.setValidationString(new StringCryptorFactory().get(wrong.getCommunicationEncryptionKey())
                    .encrypt(ValidationStringUtils.appendSuffix(wrong.getValidationString())));
            new ServerJsonSerializer().serialize(init, socket.getOutputStream());

            // the server closes the connection instead of answering
            assertEquals(-1, socket.getInputStream().read());
        }
        assertFalse(coreApi.getOpManagement().getZoneConnectionState(other.getUuid()).isConnected());
    }

    @Test
    void droppedConnectionReconnectsAndKeepsTheRunningPush() throws IOException {
        awaitConnected(zone);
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
            final DeviceEntity added = device("remote silent");
            added.setVendor(DeviceVendor.OCNOS);
            added.setType(DeviceType.OCNOS_SWITCH);
            repos.lookup(DeviceRepository.class).save(added);
            new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
                final DeviceConnectionEntity connection = new DeviceConnectionEntity();
                connection.setGroup(group);
                connection.setDevice(reload(added));
                connection.setPort(repos.lookup(PortRepository.class).save(new PortEntity(silent.getLocalPort())));
                connection.setConnectorConfig(connectors.getConnectorConfig(ConnectorType.TELNET));
                connection.setDeviceCredential(credential);
                repos.lookup(DeviceConnectionRepository.class).save(connection);
            });
            final PushPresetEntity preset = preset("remote silent", "show version", false);
            final PushOperation push = coreApi.runPushOp(preset, Set.of(reload(added)), ExecutorInfo.apiCall());
            awaitTrue(() -> !accepted.isEmpty(), "push job connected");

            // the server drops the link; the Core connects again and reports the job still running
            final RemoteCoreConnection link = (RemoteCoreConnection) connectionRegister.get(zone.getUuid());
            final String dropped = link.getConnectionId();
            link.close(false);
            awaitTrue(() -> link.getConnectionId() != null && !link.getConnectionId().equals(dropped), "link connected again");
            assertEquals(PushOperationState.RUNNING, coreApi.getOpManagement().getPushOperationState(preset.getId()));

            coreApi.getOpManagement().cancelPushOperation(preset.getId());
            awaitTerminated(push);
            // the operation is marked terminated before it leaves the register
            awaitTrue(() -> coreApi.getOpManagement().getPushOperationState(preset.getId()) == PushOperationState.IDLE, "push idle");
            for (Socket socket : accepted) {
                socket.close();
            }
        }
    }

    private ConfigurableApplicationContext startCore(final String key) {
        return new SpringApplicationBuilder(CoreApplication.class, ServerConnection.class)
                .web(WebApplicationType.NONE)
                .run("--dravevan.home=" + tempDir.resolve("core"),
                        "--dravevan.core.server-address=127.0.0.1",
                        "--dravevan.core.server-port=" + serverPort,
                        "--dravevan.core.access-key=" + key,
                        "--dravevan.core.heartbeat-interval=1000",
                        "--dravevan.core.reconnect-delay=500",
                        "--dravevan.core.expect-timeout=4000",
                        "--dravevan.core.connect-timeout=3000");
    }

    private ZoneEntity remoteZone(final String number, final AccessKeyHolder key) {
        ZoneEntity remote = new ZoneEntity();
        remote.setUuid(UUID.randomUUID().toString());
        remote.setNumber(number);
        remote.setName("Remote " + number);
        remote.setProxyType(ProxyType.REMOTE_CORE);
        final RemoteCoreDataEntity remoteCoreData = new RemoteCoreDataEntity();
        remoteCoreData.setAccessKey(key.getAccessKey());
        remoteCoreData.setCoreId(key.getCoreId());
        remote.setRemoteCoreData(remoteCoreData);
        remote = repos.lookup(ZoneRepository.class).save(remote);
        coreApi.getOpManagement().createConnection(remote.getUuid());
        return remote;
    }

    private DeviceEntity device(final String name) {
        final DeviceEntity entity = new DeviceEntity("127.0.0.1", name);
        entity.setUuid(UUID.randomUUID().toString());
        entity.setTrackDefaultSchedule(false);
        entity.setGroup(group);
        entity.setZone(zone);
        return repos.lookup(DeviceRepository.class).save(entity);
    }

    private DeviceEntity reload(final DeviceEntity entity) {
        return repos.lookup(DeviceRepository.class).findByUuid(entity.getUuid());
    }

    private PushPresetEntity preset(final String name, final String commands, final boolean configure) {
        final PushPresetEntity preset = new PushPresetEntity(group, name, null, commands, configure, configure, false, null);
        preset.setUuid(UUID.randomUUID().toString());
        preset.setStartTime(Instant.now().getEpochSecond());
        return repos.lookup(PushPresetRepository.class).save(preset);
    }

    private void connector(final ConnectorType type, final int port) {
        final ConnectorConfigEntity connector = new ConnectorConfigEntity();
        connector.setType(type);
        connector.setEnabled(true);
        connector.setPorts(Set.of(repos.lookup(PortRepository.class).save(new PortEntity(port))));
        connectors.addConnector(connector);
        repos.lookup(ConnectorConfigRepository.class).save(connector);
    }

    private void awaitConnected(final ZoneEntity remote) {
        awaitTrue(() -> coreApi.getOpManagement().getZoneConnectionState(remote.getUuid()).isConnected(), "zone connected");
    }

    private static void awaitTerminated(final Operation operation) {
        awaitTrue(() -> ((AbstractOperation) operation).getTerminated().get(), "operation terminated");
    }

    private static void awaitTrue(final BooleanSupplier condition, final String what) {
        final Instant deadline = Instant.now().plus(WAIT);
        while (!condition.getAsBoolean()) {
            assertTrue(Instant.now().isBefore(deadline), "timed out waiting for: " + what);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }
}
