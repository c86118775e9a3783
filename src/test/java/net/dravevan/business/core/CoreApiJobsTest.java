package net.dravevan.business.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ch.qos.logback.classic.Level;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan._new.application.zone.domain.NetxmsProxyState;
import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;
import net.dravevan.business.core.cfg.CoreConfiguration;
import net.dravevan.business.core.cfg.CorePckgExecutorConfiguration;
import net.dravevan.business.core.common.connection.InvalidStateReason;
import net.dravevan.business.core.common.connection.NetxmsSessionFactoryImpl;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.Operation;
import net.dravevan.business.core.specific.operation.backup.BackupConfigChange;
import net.dravevan.business.core.specific.operation.backup.event.BackupJobFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryJobFinishedEvent;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.business.core.specific.operation.push.event.PushJobFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationCancelledEvent;
import net.dravevan.business.device.DeviceComponentConfiguration;
import net.dravevan.business.diff2.renderer.TextBackupFilterRegisterHolder;
import net.dravevan.business.device.variables.AbstractDeviceVariableCoreConfiguration;
import net.dravevan.business.notifications.NotificationConfiguration;
import net.dravevan.business.notifications.processor.NotificationEventProcessor;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.core.CoreApplication;
import net.dravevan.core.api.JobExecutors;
import net.dravevan.core.api.job.BackupJob;
import net.dravevan.core.api.job.DiscoveryJob;
import net.dravevan.core.api.job.PushJob;
import net.dravevan.core.api.job.ScanJob;
import net.dravevan.data.DataAutoConfiguration;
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
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.job.scan.preset.ScanPresetRepository;
import net.dravevan.data.repository.job.scan.address_result.ScanAddressResultRepository;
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
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.scan.ScanAddressResult;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.notification.EmailConfigEntity;
import net.dravevan.data.schema.notification.NotificationConfigEntity;
import net.dravevan.data.schema.notification.PushoverConfigEntity;
import net.dravevan.data.schema.notification.SlackConfigEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;
import net.dravevan.system.Dravevan;
import net.dravevan.system.service.impl.NetxmsConnectionMonitorService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.domain.PageRequest;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.support.TransactionTemplate;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.core_api.other.logging.LogLevel;
import software.pritanor.core_api.shared.CliModeChangeAuthMethod;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyErrorCode;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.LicensingException;
import software.pritanor.dravevan.nms.spi.event.ImportFailedEvent;
import software.pritanor.dravevan.persistence.impl.querydsl.PersistenceQueryDslAutoConfiguration;
import software.pritanor.jpa.CryptoAttributeConverter;

import stubs.device.DeviceStandIn;
import stubs.nms.NmsStandIn;
import stubs.notify.PushoverStandIn;
import stubs.notify.SlackStandIn;

/**
 * The Core's jobs through the server's own {@link CoreApi}, as the program joins it: the embedded
 * Core runs them against the OcNOS device stand-in on loopback and the results land in the
 * database.
 */
@SpringJUnitConfig(classes = {CoreApiJobsTest.Server.class, CoreApiJobsTest.Notifications.class})
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@DirtiesContext
@TestPropertySource(locations = "classpath:application.properties", properties = {
        "dravevan.core.expect-timeout=4000",
        "dravevan.core.connect-timeout=3000",
        "dravevan.core.dns-timeout=500",
        "dravevan.core.ping-timeout=500",
        "dravevan.server.notifications.mail-scheduler-pool-size=1",
        "dravevan.server.notifications.mail-send-periodicity=200"})
class CoreApiJobsTest {

    private static final Duration WAIT = Duration.ofSeconds(60);

    private static final String SLACK_TOKEN = "xoxb-core-jobs";
    private static final String SLACK_CHANNEL = "C0COREJOBS";
    private static final String PUSHOVER_USER = "u-core-jobs";
    private static final Path MAILDIR = Paths.get("/tmp/dravevan-mail/new");

    private static Path tempDir;
    private static Path configFile;
    private static SlackStandIn slack;
    private static PushoverStandIn pushover;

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
    private CoreProperties coreProperties;
    @Autowired
    private JobExecutors jobExecutors;
    @Autowired
    private ConfigurableLogbackLoggingSystem loggingSystem;
    @Autowired
    private Events events;
    @Autowired
    private LicensingClient licensingClient;
    @Autowired
    private NotificationSender<EmailConfigEntity> emailSender;
    @Autowired
    private NotificationSender<SlackConfigEntity> slackSender;
    @Autowired
    private NotificationSender<PushoverConfigEntity> pushoverSender;
    @Autowired
    private NotificationEventProcessor<NotificationConfigEntity> notificationProcessor;

    private ZoneEntity zone;
    private GroupEntity group;
    private ConnectorConfigGroupEntity connectors;
    private DeviceCredentialEntity rightCredential;
    private CliModeChangePasswordEntity enablePassword;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws IOException {
        tempDir = Files.createTempDirectory("core-api-jobs");
        registry.add("dravevan.server.core.device-output-dir", () -> tempDir.resolve("device-output").toString());
        configFile = tempDir.resolve("running-config.txt");
        try (InputStream config = CoreApiJobsTest.class.getResourceAsStream("/device/ocnos-running-config.txt")) {
            Files.copy(config, configFile, StandardCopyOption.REPLACE_EXISTING);
        }
        device = DeviceStandIn.builder()
                .hostname("OcNOS").model("VM").username("admin").password("secret").enablePassword("enable-secret")
                .configFile(configFile).build();
        sshPort = device.startSsh(0);
        telnetPort = device.startTelnet(0);
        slack = SlackStandIn.start(0, SLACK_TOKEN, Set.of(SLACK_CHANNEL));
        pushover = PushoverStandIn.start(0, "<PUSHOVER_API_TOKEN>", Set.of(PUSHOVER_USER));
        registry.add("dravevan.server.notifications.slack-api-base-path", slack::getApiBasePath);
        registry.add("dravevan.server.notifications.pushover.rest-url", pushover::getMessagesUrl);
    }

    @BeforeAll
    void createDatabaseAndZone() throws Exception {
        final HsqlConfig config = new HsqlConfig(tempDir.resolve("db").resolve("dravevan").toString(), "core-test-key");
        database.update(config);
        database.connect(config);
        CryptoAttributeConverter.setEncryptionPassword(config.getEncryptionKey());

        group = new GroupEntity();
        group.setLicenseKey("licence-key");
        group = repos.lookup(GroupRepository.class).save(group);

        final SystemSettings settings = new SystemSettings();
        settings.setGroup(group);
        repos.lookup(SystemSettingsRepository.class).save(settings);

        zone = new ZoneEntity();
        zone.setUuid(UUID.randomUUID().toString());
        zone.setNumber("1");
        zone.setName("Default");
        zone.setDefault(true);
        zone.setProxyType(ProxyType.EMBEDDED);
        zone = repos.lookup(ZoneRepository.class).save(zone);

        connectors = new ConnectorConfigGroupEntity();
        connectors.setName(ConnectorConfigGroupEntity.DEFAULT_NAME);
        connectors = repos.lookup(ConnectorConfigGroupRepository.class).save(connectors);
        connector(connectors, ConnectorType.SSH, sshPort);
        connector(connectors, ConnectorType.TELNET, telnetPort);

        final DeviceCredentialEntity wrong = new DeviceCredentialEntity();
        wrong.setUuid(UUID.randomUUID().toString());
        wrong.setUsername("admin");
        wrong.setPassword("wrong");
        repos.lookup(DeviceCredentialRepository.class).save(wrong);
        final DeviceCredentialEntity right = new DeviceCredentialEntity();
        right.setUuid(UUID.randomUUID().toString());
        right.setUsername("admin");
        right.setPassword("secret");
        rightCredential = repos.lookup(DeviceCredentialRepository.class).save(right);
        final CliModeChangePasswordEntity enable = new CliModeChangePasswordEntity();
        enable.setUuid(UUID.randomUUID().toString());
        enable.setPassword("enable-secret");
        enablePassword = repos.lookup(CliModeChangePasswordRepository.class).save(enable);

        coreApi.getOpManagement().createConnection(zone.getUuid());
    }

    @AfterAll
    void stopDevice() throws IOException {
        device.close();
        slack.close();
        pushover.close();
    }

    @Test
    void threadPoolSettingsOfTheServerAreAppliedToTheCore() {
        // the expect pool, set last, is sized for the connections of every discovery (two each), backup and push
        awaitTrue(() -> jobExecutors.getExpectExecutor().getCorePoolSize() == 10 * 2 + 10 + 10, "expect pool sized by the server");
        assertEquals(50 * 2 + 50 + 50, jobExecutors.getExpectExecutor().getMaxPoolSize());
        assertEquals(coreProperties.getDiscoveryThreadPoolCoreSize(), jobExecutors.getExecutor(DiscoveryJob.class).getCorePoolSize());
        assertEquals(coreProperties.getBackupThreadPoolMaxSize(), jobExecutors.getExecutor(BackupJob.class).getMaxPoolSize());
        assertEquals(coreProperties.getPushThreadPoolCoreSize(), jobExecutors.getExecutor(PushJob.class).getCorePoolSize());
        assertEquals(coreProperties.getScanThreadPoolKeepAliveSeconds(), jobExecutors.getExecutor(ScanJob.class).getKeepAliveSeconds());
    }

    @Test
    void discoveryFindsConnectorCredentialEnablePasswordAndDeviceInfo() {
        final DeviceEntity added = device("discovered");

        final DiscoveryOperation operation = coreApi.runDiscoveryOp(Set.of(added));
        awaitTerminated(operation);

        inTransaction(() -> {
            final DeviceEntity stored = reload(added);
            assertEquals(DeviceVendor.OCNOS, stored.getVendor());
            assertEquals(DeviceType.OCNOS_SWITCH, stored.getType());
            assertEquals("VM", stored.getModel());
            assertTrue(stored.isHasEnableMode());
            assertEquals(1, stored.getDeviceConnections().size());
            final DeviceConnectionEntity connection = stored.getDeviceConnections().get(0);
            assertEquals(rightCredential.getId(), connection.getDeviceCredential().getId());
            assertEquals(CliModeChangeAuthMethod.MODE_CHANGE_PASSWORD, connection.getEnableModeChangeAuthMethod());
            assertEquals(enablePassword.getId(), connection.getEnablePassword().getId());
        });
        awaitTrue(() -> events.of(DiscoveryJobFinishedEvent.class).stream()
                .anyMatch(event -> sameDevice(event.getDevice(), added) && event.isSuccessful()), "discovery finished");
    }

    @Test
    void discoveryAndBackupSendTheirNotificationsAndAChangedBackupItsDiff() throws Exception {
        final String recipient = "ops-" + UUID.randomUUID() + "@example.net";
        final EmailConfigEntity email = new EmailConfigEntity();
        email.setEnabled(true);
        email.setSmtpServer("127.0.0.1");
        email.setSmtpPort(2525);
        email.setMailFrom("dravevan@example.net");
        email.setMailTo(recipient);
        emailSender.reconfigureSender(email);
        final SlackConfigEntity slackConfig = new SlackConfigEntity();
        slackConfig.setEnabled(true);
        slackConfig.setAppToken(SLACK_TOKEN);
        slackConfig.setChannelID(SLACK_CHANNEL);
        slackSender.reconfigureSender(slackConfig);
        final PushoverConfigEntity pushoverConfig = new PushoverConfigEntity();
        pushoverConfig.setEnabled(true);
        pushoverConfig.setPushoverDeliveryKey(PUSHOVER_USER);
        pushoverSender.reconfigureSender(pushoverConfig);
        final NotificationConfigEntity config = new NotificationConfigEntity();
        config.setNotifyOnSuccessfulDiscoveries(true);
        config.setNotifyOnSuccessfulBackups(true);
        config.setNotifyOnChangedBackups(true);
        config.setNotifyWithConfigurationDiff(true);
        notificationProcessor.reconfigureHandler(config);
        try {
            final DeviceEntity added = device("notified");
            awaitTerminated(coreApi.runDiscoveryAndBackupOps(Set.of(added)).getNextOperation());
            Files.writeString(configFile, "snmp-server location rack-7\n", StandardOpenOption.APPEND);
            awaitTerminated(coreApi.runBackupOp(Set.of(added)));

            for (String text : List.of("Discovery result", "Backup result", "Device configuration changed")) {
                awaitTrue(() -> slack.getPosts().stream().anyMatch(post -> post.text() != null && post.text().contains(text)), "Slack: " + text);
                awaitTrue(() -> pushover.getMessages().stream().anyMatch(message -> message.message().contains(text)), "Pushover: " + text);
                awaitTrue(() -> mailsTo(recipient).stream().anyMatch(mail -> mail.contains(text)), "email: " + text);
            }
            awaitTrue(() -> slack.getPosts().stream().anyMatch(post -> "Configuration_change.diff".equals(post.fileName())
                    && post.content().contains("+ snmp-server location rack-7\n")), "Slack: the diff");
            awaitTrue(() -> mailsTo(recipient).stream().anyMatch(mail -> mail.contains("Subject: Configuration change - 127.0.0.1")),
                    "email: the diff");
        } finally {
            notificationProcessor.stop();
        }
    }

    @Test
    void wrongPasswordAndClosedPortAreReportedInTheHistoryJob() throws IOException {
        final Path otherConfig = tempDir.resolve("other-config.txt");
        Files.writeString(otherConfig, "!\nhostname other\n");
        try (DeviceStandIn other = DeviceStandIn.builder()
                .hostname("other").model("VM").username("admin").password("not-known").enablePassword("enable-secret")
                .configFile(otherConfig).build()) {
            final int otherTelnetPort = other.startTelnet(0);
            // taken while the stand-in listens, so that a port given back is none of its ports
            final int closedPort;
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                closedPort = socket.getLocalPort();
            }
            setPort(ConnectorType.SSH, closedPort);
            setPort(ConnectorType.TELNET, otherTelnetPort);
            final DeviceEntity added = device("unreachable");

            awaitTerminated(coreApi.runDiscoveryOp(Set.of(added)));
            // the operation ends before its events reach the listeners
            awaitTrue(() -> events.of(DiscoveryJobFinishedEvent.class).stream()
                    .anyMatch(event -> sameDevice(event.getDevice(), added)), "discovery finished");

            final DiscoveryJobFinishedEvent finished = events.of(DiscoveryJobFinishedEvent.class).stream()
                    .filter(event -> sameDevice(event.getDevice(), added)).findFirst().orElseThrow();
            assertTrue(finished.isFailed());
            final String errorLog = finished.getHistoryJob().getErrorLog();
            assertTrue(errorLog.startsWith("Error: Device login failed"), errorLog);
            assertTrue(errorLog.contains("SSH: SERVICE_UNAVAILABLE"), errorLog);
            assertTrue(errorLog.contains("TELNET: AUTHENTICATION_FAILED"), errorLog);
            assertEquals(DeviceVendor.UNKNOWN, reload(added).getVendor());
        } finally {
            setPort(ConnectorType.SSH, sshPort);
            setPort(ConnectorType.TELNET, telnetPort);
        }
    }

    @Test
    void backupIsStoredOnceWhileUnchangedAndAgainWithItsChangeAfterAPush() {
        final DeviceEntity added = device("backed-up");

        final DiscoveryOperation discovery = coreApi.runDiscoveryAndBackupOps(Set.of(added));
        awaitTerminated(discovery.getNextOperation());
        final List<BackupEntity> first = backups(added);
        assertEquals(1, first.size());
        assertTrue(new String(first.get(0).getBytesBackup()).contains("interface eth1"));

        // the same configuration again: no new row, the stored backup is valid until this run
        final long firstValid = Instant.now().getEpochSecond();
        awaitTrue(() -> Instant.now().getEpochSecond() > firstValid, "a second passed");
        awaitTerminated(coreApi.runBackupOp(Set.of(added)));
        final List<BackupEntity> second = backups(added);
        assertEquals(1, second.size());
        assertTrue(second.get(0).getLastValidTime() > firstValid);

        final PushPresetEntity preset = preset("community", "snmp-server community stand-in ro", true);
        final PushOperation push = coreApi.runPushOp(preset, Set.of(reload(added)), ExecutorInfo.apiCall());
        awaitTerminated(push);
        inTransaction(() -> {
            final List<PushOutputGroupEntity> outputs = new ArrayList<>();
            repos.lookup(PushOutputGroupRepository.class).findAllByPushPreset(preset).forEach(outputs::add);
            assertEquals(1, outputs.size());
            assertNull(outputs.get(0).getError());
        });
        awaitTrue(() -> events.of(PushJobFinishedEvent.class).stream()
                .anyMatch(event -> sameDevice(event.getDevice(), added) && event.isSucceed()), "push finished");

        awaitTerminated(coreApi.runBackupOp(Set.of(added)));
        final List<BackupEntity> after = backups(added);
        assertEquals(2, after.size());
        awaitTrue(() -> events.of(BackupJobFinishedEvent.class).stream()
                .anyMatch(event -> sameDevice(event.getDevice(), added) && event.getBackupChange() != null
                        && new String(event.getBackupChange().getNewBackup().getBytesBackup()).contains("snmp-server community stand-in ro")),
                "changed backup finished");
        final BackupConfigChange change = events.of(BackupJobFinishedEvent.class).stream()
                .filter(event -> sameDevice(event.getDevice(), added) && event.getBackupChange() != null)
                .map(BackupJobFinishedEvent::getBackupChange).reduce((a, b) -> b).orElseThrow();
        assertTrue(change.isChanged());
        assertFalse(new String(change.getOldBackup().getBytesBackup()).contains("snmp-server community stand-in ro"));
        assertTrue(new String(change.getNewBackup().getBytesBackup()).contains("snmp-server community stand-in ro"));
    }

    @Test
    void cancelStopsARunningPush() throws IOException {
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

            // a device whose connection leads to a service that never answers keeps the push running
            final DeviceEntity added = device("silent");
            added.setVendor(DeviceVendor.OCNOS);
            added.setType(DeviceType.OCNOS_SWITCH);
            repos.lookup(DeviceRepository.class).save(added);
            inTransaction(() -> {
                final DeviceConnectionEntity connection = new DeviceConnectionEntity();
                connection.setGroup(group);
                connection.setDevice(reload(added));
                connection.setPort(repos.lookup(PortRepository.class).save(new PortEntity(silent.getLocalPort())));
                connection.setConnectorConfig(connectors.getConnectorConfig(ConnectorType.TELNET));
                connection.setDeviceCredential(rightCredential);
                repos.lookup(DeviceConnectionRepository.class).save(connection);
            });
            final PushPresetEntity preset = preset("silent", "show version", false);

            final PushOperation push = coreApi.runPushOp(preset, Set.of(reload(added)), ExecutorInfo.apiCall());
            assertEquals(PushOperationState.RUNNING, coreApi.getOpManagement().getPushOperationState(preset.getId()));
            awaitTrue(() -> !accepted.isEmpty(), "push job connected");

            coreApi.getOpManagement().cancelPushOperation(preset.getId());

            awaitTerminated(push);
            // the operation is marked terminated before it leaves the register
            awaitTrue(() -> coreApi.getOpManagement().getPushOperationState(preset.getId()) == PushOperationState.IDLE, "push idle");
            assertTrue(events.of(PushOperationCancelledEvent.class).stream()
                    .anyMatch(event -> event.getPushOperation() == push));
            for (Socket socket : accepted) {
                socket.close();
            }
        }
    }

    @Test
    void scanOfALoopbackRangeFindsTheStandInAndTheLicensingServerRefusesItsImport() throws LicensingException {
        Mockito.when(licensingClient.deviceAddition(Mockito.any(), Mockito.any()))
                .thenThrow(new LicenseKeyException("No free licenses", LicenseKeyErrorCode.LICENSE_AMOUNT_EXCEEDED));
        final ScanPreset preset = new ScanPreset();
        preset.setGroup(group);
        preset.setName("loopback");
        preset.setAddDiscoveredDevices(true);
        preset.setTrackDefaultSchedule(false);
        preset.setSubnets(Set.of("127.0.0.1-127.0.0.2"));
        final ScanPreset saved = repos.lookup(ScanPresetRepository.class).save(preset);

        awaitTerminated(coreApi.runNetworkScanOp(saved, ExecutorInfo.apiCall()));

        final Map<String, ScanAddressResult> found = repos.lookup(ScanAddressResultRepository.class)
                .pageScanAddressResults(saved, PageRequest.of(0, 10)).stream()
                .collect(Collectors.toMap(ScanAddressResult::getAddress, result -> result));
        assertTrue(found.get("127.0.0.1").getSshAvailable());
        assertTrue(found.get("127.0.0.1").getTelnetAvailable());
        // the whole loopback network answers a ping; only the stand-in's address has its services
        assertTrue(found.get("127.0.0.2") == null || !found.get("127.0.0.2").getSshAvailable());
        awaitTrue(() -> events.of(ImportFailedEvent.class).stream()
                .anyMatch(event -> event.getPresetId().equals(saved.getId()) && event.getError().contains("licensing server")),
                "import refused by the licensing server");
    }

    @Test
    void logLevelOfTheZoneGoesToTheCoreAndItsLogFileIsAskedFor() {
        zone.setLogLevel(LogLevel.TRACE);
        zone = repos.lookup(ZoneRepository.class).save(zone);
        try {
            assertTrue(coreApi.getOpManagement().updateLogLevel(zone.getUuid()));
            awaitTrue(() -> loggingSystem.getLoggerLevel(CoreApplication.CORE_PACKAGE_NAME) == Level.TRACE, "core logs at TRACE");
        } finally {
            zone.setLogLevel(LogLevel.INFO);
            zone = repos.lookup(ZoneRepository.class).save(zone);
            coreApi.getOpManagement().updateLogLevel(zone.getUuid());
        }

        // the Core started without a log file answers that it has none
        final LogFile logFile = coreApi.getOpManagement().getLogFile(zone);
        assertNull(logFile.getFileBytes());
        assertNotNull(logFile.getError());
    }

    private static List<String> mailsTo(final String recipient) {
        try (Stream<Path> files = Files.list(MAILDIR)) {
            return files.map(file -> {
                try {
                    return Files.readString(file);
                } catch (IOException e) {
                    return "";
                }
            }).filter(mail -> mail.contains("X-RcptTo: " + recipient)).collect(Collectors.toList());
        } catch (IOException e) {
            return List.of();
        }
    }

    @Test
    void netxmsProxyZoneIsConnectedOnlyThroughANodeWhoseAgentAllowsTcpProxying() throws IOException {
        final Path data = tempDir.resolve("netxms-proxy.json");
        try (InputStream in = CoreApiJobsTest.class.getResourceAsStream("/device/netxms-proxy.json")) {
            Files.copy(in, data, StandardCopyOption.REPLACE_EXISTING);
        }
        try (NmsStandIn netxms = NmsStandIn.start("netxms", data, 0)) {
            final ZoneEntity allowed = netxmsZone("3", netxms.getPort(), 300L);
            final ZoneEntity refused = netxmsZone("4", netxms.getPort(), 301L);
            try {
                assertTrue(coreApi.getOpManagement().getZoneConnectionState(allowed.getUuid()).isConnected());
                final NetxmsProxyState state = (NetxmsProxyState) coreApi.getOpManagement().getZoneConnectionState(refused.getUuid());
                assertFalse(state.isConnected());
                assertEquals(InvalidStateReason.NX_PROXY_OBJECT_TCP_PROXY_NOT_ALLOWED.toString(), state.getInvalidStateReason());
            } finally {
                coreApi.getOpManagement().deleteConnection(allowed.getUuid());
                coreApi.getOpManagement().deleteConnection(refused.getUuid());
            }
        }
    }

    private ZoneEntity netxmsZone(final String number, final int port, final long proxyNodeId) {
        final NetxmsProxyDataEntity proxy = new NetxmsProxyDataEntity();
        proxy.setAddress("127.0.0.1");
        proxy.setPort(port);
        proxy.setUsername("admin");
        proxy.setPassword("netxms");
        proxy.setTcpProxyNodeId(proxyNodeId);
        ZoneEntity netxmsZone = new ZoneEntity();
        netxmsZone.setUuid(UUID.randomUUID().toString());
        netxmsZone.setNumber(number);
        netxmsZone.setName("NetXMS " + number);
        netxmsZone.setProxyType(ProxyType.NETXMS_AGENT);
        netxmsZone.setNetxmsProxyData(proxy);
        netxmsZone = repos.lookup(ZoneRepository.class).save(netxmsZone);
        coreApi.getOpManagement().createConnection(netxmsZone.getUuid(), true);
        return netxmsZone;
    }

    private DeviceEntity device(final String name) {
        final DeviceEntity entity = new DeviceEntity("127.0.0.1", name);
        entity.setUuid(UUID.randomUUID().toString());
        entity.setTrackDefaultSchedule(false);
        entity.setGroup(group);
        entity.setZone(zone);
        return repos.lookup(DeviceRepository.class).save(entity);
    }

    private PushPresetEntity preset(final String name, final String commands, final boolean configure) {
        final PushPresetEntity preset = new PushPresetEntity(group, name, null, commands, configure, configure, false, null);
        preset.setUuid(UUID.randomUUID().toString());
        preset.setStartTime(Instant.now().getEpochSecond());
        return repos.lookup(PushPresetRepository.class).save(preset);
    }

    private static boolean sameDevice(final DeviceEntity device, final DeviceEntity expected) {
        return device != null && device.getUuid().equals(expected.getUuid());
    }

    private DeviceEntity reload(final DeviceEntity entity) {
        return repos.lookup(DeviceRepository.class).findByUuid(entity.getUuid());
    }

    private List<BackupEntity> backups(final DeviceEntity entity) {
        return repos.lookup(BackupRepository.class).findByDevice(reload(entity));
    }

    private void inTransaction(final Runnable work) {
        new TransactionTemplate(transactionManager).executeWithoutResult(status -> work.run());
    }

    private void connector(final ConnectorConfigGroupEntity group, final ConnectorType type, final int port) {
        final PortEntity portEntity = repos.lookup(PortRepository.class).save(new PortEntity(port));
        final ConnectorConfigEntity connector = new ConnectorConfigEntity();
        connector.setType(type);
        connector.setEnabled(true);
        connector.setPorts(Set.of(portEntity));
        group.addConnector(connector);
        repos.lookup(ConnectorConfigRepository.class).save(connector);
    }

    private void setPort(final ConnectorType type, final int port) {
        final ConnectorConfigEntity connector = connectors.getConnectorConfig(type);
        connector.setPorts(Set.of(repos.lookup(PortRepository.class).save(new PortEntity(port))));
        repos.lookup(ConnectorConfigRepository.class).save(connector);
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

    /**
     * The application events the server published.
     */
    static class Events implements ApplicationListener<ApplicationEvent> {

        private final List<ApplicationEvent> received = new CopyOnWriteArrayList<>();

        @Override
        public void onApplicationEvent(final ApplicationEvent event) {
            received.add(event);
        }

        <T> List<T> of(final Class<T> type) {
            return received.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
        }
    }

    /**
     * The notifications as the program wires them, with the server's host name and the filters
     * the diffs are rendered through.
     */
    @Configuration
    @Import({NotificationConfiguration.class, TextBackupFilterRegisterHolder.class})
    static class Notifications {

        @Bean
        Dravevan dravevan() {
            final Dravevan dravevan = Mockito.mock(Dravevan.class);
            Mockito.when(dravevan.getFQDN()).thenReturn(new FQDN("dravevan.example.net"));
            return dravevan;
        }
    }

    /**
     * The server's beans on the core path, as the program's configuration lists them.
     */
    @Configuration
    @Import({
            DataAutoConfiguration.class,
            PersistenceQueryDslAutoConfiguration.class,
            CorePckgExecutorConfiguration.class,
            CoreConfiguration.class,
            CoreApplication.class,
            DeviceComponentConfiguration.class,
            AbstractDeviceVariableCoreConfiguration.class,
            CompositeBackupFilterRegistry.class
    })
    static class Server {

        @Bean
        Events events() {
            return new Events();
        }

        @Bean
        ConfigurableLogbackLoggingSystem loggingSystem() {
            return new ConfigurableLogbackLoggingSystem(CoreApiJobsTest.class.getClassLoader());
        }

        @Bean
        NetxmsConnectionMonitorService netXMSConnectionMonitor(final ApplicationContext applicationContext,
                                                               final CoreProperties coreProperties,
                                                               final ThreadPoolTaskScheduler netxmsConnectionMonitorTaskScheduler) {
            return NetxmsConnectionMonitorService.builder().coreProperties(coreProperties)
                    .taskScheduler(netxmsConnectionMonitorTaskScheduler)
                    .netxmsSessionFactory(new NetxmsSessionFactoryImpl(coreProperties))
                    .appContext(applicationContext)
                    .build();
        }

        /**
         * The licensing server, only asked when a scan imports devices; each test says how it
         * answers.
         */
        @Bean
        LicensingClient licensingClient() {
            return Mockito.mock(LicensingClient.class);
        }
    }
}
