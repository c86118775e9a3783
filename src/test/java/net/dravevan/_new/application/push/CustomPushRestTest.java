package net.dravevan._new.application.push;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.dravevan._new.application.push.adapter.web.rest.PushRestConfiguration;
import net.dravevan._new.infrastructure.core_3.CoreAdapter_3_Configuration;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.cfg.CoreConfiguration;
import net.dravevan.business.core.cfg.CorePckgExecutorConfiguration;
import net.dravevan.business.core.common.connection.NetxmsSessionFactoryImpl;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.device.DeviceComponentConfiguration;
import net.dravevan.business.device.variables.AbstractDeviceVariableCoreConfiguration;
import net.dravevan.core.CoreApplication;
import net.dravevan.data.DataAutoConfiguration;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.connector.connector_config.ConnectorConfigRepository;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.connector.port.PortRepository;
import net.dravevan.data.repository.credentials.cli_password.CliModeChangePasswordRepository;
import net.dravevan.data.repository.credentials.device_credentials.DeviceCredentialRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;
import net.dravevan.system.service.impl.DeletePushJobService;
import net.dravevan.system.service.impl.InternalPushService;
import net.dravevan.system.service.impl.NetxmsConnectionMonitorService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RestController;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.persistence.impl.querydsl.PersistenceQueryDslAutoConfiguration;
import software.pritanor.jpa.CryptoAttributeConverter;

import stubs.device.DeviceStandIn;

/**
 * {@code POST /api/v3/jobs/push} and {@code GET /api/v3/jobs/push/{uuid}/result} through the push
 * controllers and use cases as PushRestConfiguration builds them: the custom push is stored as a
 * preset, handed to the embedded core, run on the OcNOS device stand-in, and its result is read
 * back from the database.
 */
@SpringJUnitConfig(CustomPushRestTest.Server.class)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@DirtiesContext
@TestPropertySource(locations = "classpath:application.properties", properties = {
        "dravevan.core.expect-timeout=4000",
        "dravevan.core.connect-timeout=3000"})
class CustomPushRestTest {

    private static Path tempDir;
    private static DeviceStandIn device;
    private static int sshPort;

    @Autowired
    private ApplicationContext appContext;
    @Autowired
    private CoreApi coreApi;
    @Autowired
    private Database database;
    @Autowired
    private RepositoryProvider repos;

    private MockMvc mvc;
    private DeviceEntity router;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws IOException {
        tempDir = Files.createTempDirectory("custom-push");
        registry.add("dravevan.server.core.device-output-dir", () -> tempDir.resolve("device-output").toString());
        final Path configFile = tempDir.resolve("running-config.txt");
        try (InputStream config = CustomPushRestTest.class.getResourceAsStream("/device/ocnos-running-config.txt")) {
            Files.copy(config, configFile, StandardCopyOption.REPLACE_EXISTING);
        }
        device = DeviceStandIn.builder()
                .hostname("OcNOS").model("VM").username("admin").password("secret").enablePassword("enable-secret")
                .configFile(configFile).build();
        sshPort = device.startSsh(0);
    }

    /**
     * A database with a zone, an SSH connector, the device's credentials and the device itself,
     * discovered by the core so that its type and connection are known.
     */
    @BeforeAll
    void createDatabaseAndDiscoverTheDevice() throws Exception {
        final HsqlConfig config = new HsqlConfig(tempDir.resolve("db").resolve("dravevan").toString(), "push-test-key");
        database.update(config);
        database.connect(config);
        CryptoAttributeConverter.setEncryptionPassword(config.getEncryptionKey());

        final GroupEntity group = new GroupEntity();
        group.setLicenseKey("licence-key");
        repos.lookup(GroupRepository.class).save(group);
        final SystemSettings settings = new SystemSettings();
        settings.setGroup(group);
        repos.lookup(SystemSettingsRepository.class).save(settings);

        final ZoneEntity zone = new ZoneEntity();
        zone.setUuid(UUID.randomUUID().toString());
        zone.setNumber("1");
        zone.setName("Default");
        zone.setDefault(true);
        zone.setProxyType(ProxyType.EMBEDDED);
        repos.lookup(ZoneRepository.class).save(zone);

        ConnectorConfigGroupEntity connectors = new ConnectorConfigGroupEntity();
        connectors.setName(ConnectorConfigGroupEntity.DEFAULT_NAME);
        connectors = repos.lookup(ConnectorConfigGroupRepository.class).save(connectors);
        final ConnectorConfigEntity ssh = new ConnectorConfigEntity();
        ssh.setType(ConnectorType.SSH);
        ssh.setEnabled(true);
        ssh.setPorts(Set.of(repos.lookup(PortRepository.class).save(new PortEntity(sshPort))));
        connectors.addConnector(ssh);
        repos.lookup(ConnectorConfigRepository.class).save(ssh);

        final DeviceCredentialEntity credential = new DeviceCredentialEntity();
        credential.setUuid(UUID.randomUUID().toString());
        credential.setUsername("admin");
        credential.setPassword("secret");
        repos.lookup(DeviceCredentialRepository.class).save(credential);
        final CliModeChangePasswordEntity enable = new CliModeChangePasswordEntity();
        enable.setUuid(UUID.randomUUID().toString());
        enable.setPassword("enable-secret");
        repos.lookup(CliModeChangePasswordRepository.class).save(enable);

        coreApi.getOpManagement().createConnection(zone.getUuid());

        final DeviceEntity added = new DeviceEntity("127.0.0.1", "edge router");
        added.setUuid(UUID.randomUUID().toString());
        added.setTrackDefaultSchedule(false);
        added.setGroup(group);
        added.setZone(zone);
        router = repos.lookup(DeviceRepository.class).save(added);
        final AbstractOperation discovery = coreApi.runDiscoveryOp(Set.of(router));
        await(() -> discovery.getTerminated().get());

        mvc = MockMvcBuilders.standaloneSetup(appContext.getBeansWithAnnotation(RestController.class).values().toArray()).build();
    }

    @AfterAll
    void stopDevice() throws IOException {
        device.close();
    }

    @Test
    void customPushRunsOnTheDeviceAndItsResultIsReadFromTheDatabase() throws Exception {
        final String unknown = UUID.randomUUID().toString();
        final String started = mvc.perform(post("/api/v3/jobs/push").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"commands\":[\"show running-config\"],\"requireEnableMode\":true,\"requireConfigureMode\":false,"
                                + "\"deviceUuids\":[\"" + router.getUuid() + "\",\"" + unknown + "\"]}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.acceptedTasks.length()").value(1))
                .andExpect(jsonPath("$.acceptedTasks[0]").value(router.getUuid()))
                .andExpect(jsonPath("$.rejectedTasks[0].uuid").value(unknown))
                .andExpect(jsonPath("$.rejectedTasks[0].reason").value("NOT_FOUND_IN_DATABASE"))
                .andReturn().getResponse().getContentAsString();
        final String job = JsonPath.read(started, "$.jobUuid");

        // the result is complete once the preset has its finish time
        await(() -> JsonPath.read(result(job), "$.finishTime") != null);
        final List<Map<String, Object>> groups = JsonPath.read(result(job), "$.outputGroups");
        assertThat(groups).hasSize(2);
        final Map<String, Object> output = groups.stream()
                .filter(group -> String.valueOf(group.get("devices")).contains(router.getUuid())).findFirst().orElseThrow();
        assertThat((String) output.get("output")).contains("interface eth1");
        assertThat(groups).anySatisfy(group -> assertThat(String.valueOf(group.get("devices"))).contains(unknown));

        mvc.perform(get("/api/v3/jobs/push/" + unknown + "/result")).andExpect(status().isNotFound());
        mvc.perform(post("/api/v3/jobs/push").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"commands\":[\"show version\"],\"deviceUuids\":[],\"tagUuids\":[]}"))
                .andExpect(status().isBadRequest());
    }

    private String result(final String job) {
        try {
            return mvc.perform(get("/api/v3/jobs/push/" + job + "/result"))
                    .andExpect(status().isOk())
                    .andReturn().getResponse().getContentAsString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void await(final java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    /**
     * The push REST configuration over the core path, as the program's configuration lists them.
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
            CompositeBackupFilterRegistry.class,
            CoreAdapter_3_Configuration.class,
            PushRestConfiguration.class
    })
    static class Server {

        @Bean
        ConfigurableLogbackLoggingSystem loggingSystem() {
            return new ConfigurableLogbackLoggingSystem(CustomPushRestTest.class.getClassLoader());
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

        // the saved-preset use cases hand schedule changes to it; a custom push has no schedule
        @Bean
        InternalPushService internalPushService() {
            return Mockito.mock(InternalPushService.class);
        }

        // the retention update use case hands retention changes to it; a custom push has no retention
        @Bean
        DeletePushJobService deletePushJobService() {
            return Mockito.mock(DeletePushJobService.class);
        }

        @Bean
        LicensingClient licensingClient() {
            return Mockito.mock(LicensingClient.class);
        }
    }
}
