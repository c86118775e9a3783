package net.dravevan._new.infrastructure.rest.v2;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyCollection;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;

import net.dravevan._new.infrastructure.rest.common.GlobalRestWebMVCConfiguration;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.OpManagement;
import net.dravevan.business.core.ScanTargetsCalculator;
import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.business.metrics.PrivateMetricsService;
import net.dravevan.business.notifications.processor.NotificationEventProcessor;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.business.sync.device.DeviceSyncer;
import net.dravevan.data.DataAutoConfiguration;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.api.ApiTokenRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.notification.EmailConfigEntity;
import net.dravevan.data.schema.notification.NotificationConfigEntity;
import net.dravevan.data.schema.notification.PushoverConfigEntity;
import net.dravevan.data.schema.notification.SlackConfigEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;
import net.dravevan.service.cfg.PrivateServiceConfiguration;
import net.dravevan.service.cfg.RestServiceConfiguration;
import net.dravevan.system.service.configuration.DiscoveryBackupServiceConfiguration;
import net.dravevan.system.service.impl.DeleteBackupService;
import net.dravevan.system.service.impl.DeleteHistoryJobService;
import net.dravevan.system.service.impl.DeletePushJobService;
import net.dravevan.system.service.impl.DiscoveryBackupService;
import net.dravevan.system.service.impl.InternalNetworkScanService;
import net.dravevan.system.service.impl.InternalPushService;
import net.dravevan.system.service.impl.NmsSyncService;
import net.dravevan.system.state.StateManager;
import net.dravevan.system.state.states.OkState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.web.config.SpringDataWebConfiguration;
import org.springframework.http.MediaType;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.dravevan.common.aaa.impl.RadiusAAAProvider;
import software.pritanor.dravevan.licensing.LicenseOperationLock;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.persistence.impl.querydsl.PersistenceQueryDslAutoConfiguration;
import software.pritanor.jpa.CryptoAttributeConverter;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse.AdditionDenialReason;
import software.pritanor.scheduler.Scheduler;
import software.pritanor.tcp.security.AccessKeyFactory;
import software.pritanor.token.Token;
import software.pritanor.token.TokenModule;
import software.pritanor.token.TokenModuleConfiguration;

/**
 * The v2 REST API as the program joins it: the controller and its two interceptors
 * (APIv2Configuration), the public REST service over the private device, schedule and backup
 * services (RestServiceConfiguration, PrivateServiceConfiguration) and the Discovery & Backup
 * service, on an HSQL database. The licensing server and the core are mocked: the tests begin
 * behind the licence check, in the normal state.
 */
@SpringJUnitWebConfig(RestApiV2Test.Context.class)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestPropertySource(properties = {
        "dravevan.server.database.ddl-auto=validate",
        "dravevan.server.database.show-sql=false",
        "dravevan.server.database.format-sql=false",
        "dravevan.server.database.use-sql-comments=false",
        "dravevan.server.database.generate-statistics=false",
        "dravevan.server.database.ignore-explicit-for-joined-discriminator=true",
        "dravevan.server.database.pool-min-idle=1",
        "dravevan.server.database.pool-max-size=4",
        "dravevan.server.database.connection-timeout=10000",
        "dravevan.server.database.validation-timeout=5000",
        "dravevan.server.database.initialization-fail-timeout=1",
        "dravevan.server.database.idle-timeout=600000",
        "dravevan.server.database.max-lifetime=1800000"})
class RestApiV2Test {

    @Configuration
    @Import({
            DataAutoConfiguration.class,
            PersistenceQueryDslAutoConfiguration.class,
            TokenModuleConfiguration.class,
            CompositeBackupFilterRegistry.class,
            DiscoveryBackupServiceConfiguration.class,
            PrivateServiceConfiguration.class,
            RestServiceConfiguration.class,
            GlobalRestWebMVCConfiguration.class,
            SpringDataWebConfiguration.class,
            APIv2Configuration.class})
    static class Context {

        @Bean
        ObjectMapper objectMapper() {
            return new ObjectMapper();
        }

        @Bean
        LicenseOperationLock licenseOperationLock() {
            return new LicenseOperationLock();
        }

        // the normal state, which the program reaches only past the licence check
        @Bean
        StateManager stateManager() {
            final StateManager stateManager = mock(StateManager.class);
            when(stateManager.getHighestPrecedenceState()).thenReturn(mock(OkState.class));
            return stateManager;
        }
    }

    // collaborators of the other private services and of other parts, which these endpoints do not reach
    @MockBean
    private DravevanConfigFile dravevanConfigFile;
    @MockBean
    private AccessKeyFactory accessKeyFactory;
    @MockBean
    private RadiusAAAProvider radiusAAAProvider;
    @MockBean
    private ScanTargetsCalculator scanTargetsCalculator;
    @MockBean
    private DeviceSyncer deviceSyncer;
    @MockBean
    private NotificationSender<EmailConfigEntity> emailSender;
    @MockBean
    private NotificationSender<SlackConfigEntity> slackSender;
    @MockBean
    private NotificationSender<PushoverConfigEntity> pushoverSender;
    @MockBean
    private NotificationEventProcessor<NotificationConfigEntity> notificationEventProcessor;
    @MockBean
    private InternalNetworkScanService internalNetworkScanService;
    @MockBean
    private InternalPushService internalPushService;
    @MockBean
    private DeleteBackupService deleteBackupService;
    @MockBean
    private DeleteHistoryJobService deleteHistoryJobService;
    @MockBean
    private DeletePushJobService deletePushJobService;
    @MockBean
    private NmsSyncService nmsSyncService;
    @MockBean
    private ConfigurableLogbackLoggingSystem loggingSystem;
    @MockBean
    private PrivateMetricsService privateMetricsService;
    @MockBean
    private Scheduler scheduler;

    @MockBean
    private LicensingClient licensingClient;
    @MockBean
    private CoreApi coreApi;

    @TempDir
    static Path directory;

    @Autowired
    private WebApplicationContext webContext;
    @Autowired
    private Database database;
    @Autowired
    private RepositoryProvider repos;
    @Autowired
    private TokenModule tokenModule;
    @Autowired
    private DiscoveryBackupService discoveryBackupService;

    private MockMvc mvc;
    private String token;
    private GroupEntity group;
    private ScheduleEntity defaultSchedule;

    @BeforeAll
    void createDatabase() throws Exception {
        final HsqlConfig config = new HsqlConfig(directory.resolve("dravevan").toString(), "hsql-test-key");
        database.update(config);
        database.connect(config);
        CryptoAttributeConverter.setEncryptionPassword(config.getEncryptionKey());

        group = new GroupEntity();
        group.setLicenseKey("licence-key");
        group = repos.lookup(GroupRepository.class).save(group);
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
        defaultSchedule = new ScheduleEntity("0 0 3 * * ?", "Daily");
        defaultSchedule.setIsDefault(Boolean.TRUE);
        defaultSchedule.setGroup(group);
        defaultSchedule = repos.lookup(ScheduleRepository.class).save(defaultSchedule);

        final Token apiToken = tokenModule.getTokenFactory().generateToken();
        final ApiTokenEntity entity = new ApiTokenEntity();
        entity.setUuid(UUID.randomUUID().toString());
        entity.setToken(apiToken.getRawToken());
        entity.setSecret(apiToken.getSecret());
        entity.setDescription("v2");
        repos.lookup(ApiTokenRepository.class).save(entity);
        token = apiToken.getRawToken();

        // the state manager starts the service in the normal state
        discoveryBackupService.setGroup(group);
        discoveryBackupService.init();
        discoveryBackupService.start();
    }

    @BeforeEach
    void buildMvc() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(webContext).build();
        when(coreApi.getOpManagement()).thenReturn(mock(OpManagement.class));
        // the licensing server gives each added device a seat
        when(licensingClient.deviceAddition(anyString(), anyCollection())).thenAnswer(call -> {
            final DevicesAdditionResponse.Zone zone = DevicesAdditionResponse.Zone.builder()
                    .approvedDevices(Set.of(DevicesAdditionResponse.Device.builder().uuid(UUID.randomUUID().toString()).build()))
                    .build();
            return DevicesAdditionResponse.builder().zones(Set.of(zone)).build();
        });
    }

    @Test
    void healthAndSchedulesAnswerWithTheToken() throws Exception {
        mvc.perform(get("/api/v2/health")).andExpect(status().isUnauthorized());
        mvc.perform(bearer(get("/api/v2/health"))).andExpect(status().isOk()).andExpect(jsonPath("$.data.status").value("OK"));

        mvc.perform(bearer(get("/api/v2/schedules")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data[0].id").value(defaultSchedule.getId()))
                .andExpect(jsonPath("$.data[0].cronExpression").value("0 0 3 * * ?"))
                .andExpect(jsonPath("$.paginator.total").value(1));
        mvc.perform(bearer(get("/api/v2/schedules/" + defaultSchedule.getId())))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.name").value("Daily"));
        mvc.perform(bearer(get("/api/v2/schedules/99999"))).andExpect(status().isNotFound());
    }

    @Test
    void devicesAreCreatedFoundUpdatedAndDeleted() throws Exception {
        final long id = createDevice("10.1.1.1", "edge.router");

        mvc.perform(bearer(get("/api/v2/devices/" + id)).param("attr", "sch"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.address").value("10.1.1.1"))
                .andExpect(jsonPath("$.data.schedule.id").value(defaultSchedule.getId()));
        mvc.perform(bearer(get("/api/v2/devices")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data[?(@.id == " + id + ")].description").value("edge.router"));
        mvc.perform(bearer(get("/api/v2/devices/findByAddress/10.1.1.1")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.id").value(id));
        mvc.perform(bearer(get("/api/v2/devices/findByAddress/10.9.9.9"))).andExpect(status().isNotFound());
        mvc.perform(bearer(get("/api/v2/devices/findByDescription/edge.router")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].id").value(id));

        mvc.perform(json(patch("/api/v2/devices/" + id), "{\"address\":\"10.1.1.1\",\"description\":\"core.router\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.description").value("core.router"));
        mvc.perform(json(patch("/api/v2/devices/99999"), "{\"address\":\"10.1.1.1\"}")).andExpect(status().isNotFound());

        mvc.perform(bearer(delete("/api/v2/devices/" + id))).andExpect(status().isOk());
        mvc.perform(bearer(get("/api/v2/devices/" + id))).andExpect(status().isNotFound());
        mvc.perform(bearer(delete("/api/v2/devices/" + id))).andExpect(status().isNotFound());
    }

    @Test
    void aDeviceTheLicensingServerRefusesOrThatExistsIsNotCreated() throws Exception {
        createDevice("10.2.2.2", "twice");
        mvc.perform(json(post("/api/v2/devices"), "{\"address\":\"10.2.2.2\"}"))
                .andExpect(status().isUnprocessableEntity())
                .andExpect(jsonPath("$.message").value("Device already exist"));

        when(licensingClient.deviceAddition(anyString(), anyCollection()))
                .thenReturn(DevicesAdditionResponse.builder().denialReason(AdditionDenialReason.LICENSE_NOT_FOUND).build());
        mvc.perform(json(post("/api/v2/devices"), "{\"address\":\"10.2.2.3\"}"))
                .andExpect(status().isUnprocessableEntity())
                .andExpect(jsonPath("$.message").value("License not found"));
        mvc.perform(bearer(get("/api/v2/devices/findByAddress/10.2.2.3"))).andExpect(status().isNotFound());
    }

    @Test
    void backupsAreUploadedListedComparedAndFoundByChange() throws Exception {
        final long id = createDevice("10.3.3.3", "backed-up");
        mvc.perform(bearer(get("/api/v2/devices/" + id + "/backups/latest")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data").doesNotExist());

        upload(id, "hostname one\ninterface eth1\n");
        upload(id, "hostname one\ninterface eth1\n");
        // backup times are in seconds
        Thread.sleep(1100);
        upload(id, "hostname two\ninterface eth1\n");

        final String backups = mvc.perform(bearer(get("/api/v2/devices/" + id + "/backups")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.length()").value(2))
                .andReturn().getResponse().getContentAsString();
        final long newest = ((Number) JsonPath.read(backups, "$.data[0].id")).longValue();
        final long oldest = ((Number) JsonPath.read(backups, "$.data[1].id")).longValue();

        mvc.perform(bearer(get("/api/v2/devices/" + id + "/backups/latest")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.id").value(newest));
        mvc.perform(bearer(get("/api/v2/devices/backups/latest")).param("id", String.valueOf(id)))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].deviceId").value(id))
                .andExpect(jsonPath("$.data[0].backup.id").value(newest));
        mvc.perform(bearer(get("/api/v2/devices/backups/latest")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data[?(@.deviceId == " + id + ")].backup.id").value((int) newest));
        mvc.perform(bearer(get("/api/v2/devices/backups/latest")).param("id", String.valueOf(id), "99999"))
                .andExpect(status().isNotFound());

        mvc.perform(bearer(get("/api/v2/backups/diff")).param("origId", String.valueOf(oldest)).param("revId", String.valueOf(newest)))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.origDeviceInfo.id").value(id))
                .andExpect(jsonPath("$.data.lineGroups[?(@.type == 'CHANGED')].originalLines[0].text").value("hostname one"))
                .andExpect(jsonPath("$.data.lineGroups[?(@.type == 'CHANGED')].revisedLines[0].text").value("hostname two"));
        mvc.perform(bearer(get("/api/v2/backups/diff")).param("origId", String.valueOf(oldest)).param("revId", "99999"))
                .andExpect(status().isNotFound());

        mvc.perform(bearer(get("/api/v2/devices/findByChangedBackup")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data[?(@.id == " + id + ")].backups.length()").value(2));
        mvc.perform(bearer(get("/api/v2/devices/findByChangedBackup")).param("since", "100").param("until", "10"))
                .andExpect(status().isBadRequest());

        mvc.perform(json(post("/api/v2/devices/99999/backups"), "{\"type\":\"TEXT\",\"backup\":\"eA==\"}"))
                .andExpect(status().isNotFound());
        mvc.perform(bearer(get("/api/v2/devices/99999/backups"))).andExpect(status().isNotFound());
    }

    @Test
    void backupsAreListedOnePageAtATime() throws Exception {
        final long id = createDevice("10.5.5.5", "paged");
        upload(id, "hostname one\n");
        upload(id, "hostname two\n");
        upload(createDevice("10.5.5.6", "paged too"), "hostname three\n");

        mvc.perform(bearer(get("/api/v2/devices/" + id + "/backups")).param("size", "1"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.paginator.total").value(2));
        mvc.perform(bearer(get("/api/v2/devices/backups/latest")).param("size", "1"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.length()").value(1));
    }

    @Test
    void discoveryAndBackupRunsAreHandedToTheCoreAndAccepted() throws Exception {
        final long id = createDevice("10.4.4.4", "jobs");
        final OperationInitInfo info = new OperationInitInfo();
        info.addSent("zone", Set.of("device"));
        final DiscoveryOperation discovery = mock(DiscoveryOperation.class);
        when(discovery.getInitProcessInfo()).thenReturn(info);
        final BackupOperation backup = mock(BackupOperation.class);
        when(backup.getInitProcessInfo()).thenReturn(info);
        when(coreApi.runDiscoveryOp(any())).thenReturn(discovery);
        when(coreApi.runBackupOp(any())).thenReturn(backup);

        mvc.perform(bearer(patch("/api/v2/jobs/discovery")).param("id", String.valueOf(id)))
                .andExpect(status().isAccepted())
                .andExpect(jsonPath("$.data.accepted").value(1));
        mvc.perform(bearer(patch("/api/v2/jobs/backup")).param("id", String.valueOf(id)))
                .andExpect(status().isAccepted())
                .andExpect(jsonPath("$.data.accepted").value(1));
        mvc.perform(bearer(patch("/api/v2/jobs/discovery/undiscovered")))
                .andExpect(status().isAccepted());
        Mockito.verify(coreApi).runBackupOp(Mockito.argThat(devices -> devices.stream().anyMatch(device -> device.getId() == id)));

        mvc.perform(bearer(patch("/api/v2/jobs/backup")).param("id", "99999")).andExpect(status().isNotFound());
    }

    private long createDevice(final String address, final String description) throws Exception {
        final String created = mvc.perform(json(post("/api/v2/devices"),
                        "{\"address\":\"" + address + "\",\"description\":\"" + description + "\"}"))
                .andExpect(status().isCreated())
                .andExpect(jsonPath("$.address").value(address))
                .andReturn().getResponse().getContentAsString();
        return ((Number) JsonPath.read(created, "$.id")).longValue();
    }

    private void upload(final long deviceId, final String text) throws Exception {
        final String backup = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        mvc.perform(json(post("/api/v2/devices/" + deviceId + "/backups"), "{\"type\":\"TEXT\",\"backup\":\"" + backup + "\"}"))
                .andExpect(status().isOk());
    }

    private MockHttpServletRequestBuilder bearer(final MockHttpServletRequestBuilder request) {
        return request.header("Authorization", "Bearer " + token);
    }

    private MockHttpServletRequestBuilder json(final MockHttpServletRequestBuilder request, final String body) {
        return bearer(request).contentType(MediaType.APPLICATION_JSON).content(body);
    }
}
