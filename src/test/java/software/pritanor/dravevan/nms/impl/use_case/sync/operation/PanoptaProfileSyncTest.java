/*
 * Runs one test in a context with the "panopta" profile active and PanoptaPartnerAutoConfiguration
 * imported, against an NmsStandIn that serves a temporary copy of the inventory JSON. The test
 * rewrites that file between runs and relies on the server answering from its current content.
 * Runs behind the licence check (BehindTheLicenceCheck.run with delete true) alternate with runs
 * through SyncUseCase. Outcomes are read from the device repository, and from the
 * SyncFinishedEvents that the Context listener queues.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.dravevan.DravevanProperties;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.DataAutoConfiguration;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.ssl.SslConfiguration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import software.pritanor.dravevan.licensing.LicensingConfiguration;
import software.pritanor.dravevan.licensing.LicensingStageAutoConfiguration;
import software.pritanor.dravevan.nms.impl.NMSImplAutoConfiguration;
import software.pritanor.dravevan.nms.impl.adapter.importer.ImporterFactory;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncOperationPersistence;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.spi.event.SyncFinishedEvent;
import software.pritanor.dravevan.nms.spi.scheduler.NmsSyncScheduler;
import software.pritanor.dravevan.nms.spi.use_case.NmsCredentials;
import software.pritanor.dravevan.nms.spi.use_case.SyncRule;
import software.pritanor.dravevan.nms.spi.use_case.sync.NmsImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateUseCase;
import software.pritanor.dravevan.partner.panopta.PanoptaPartnerAutoConfiguration;
import software.pritanor.dravevan.persistence.impl.querydsl.PersistenceQueryDslAutoConfiguration;
import software.pritanor.jpa.CryptoAttributeConverter;

import stubs.licensing.LicensingServerStandIn;
import stubs.nms.NmsStandIn;

/**
 * Under the "panopta" profile a sync (which reports only its end, as SyncFinishedEvent) also
 * removes the devices that Panopta no longer lists and follows their managed state; the inventory
 * comes from the aggregator the profile's setting names. The licensing client is the real one,
 * pointed at the licence-server stand-in, which refuses every device: a run that needs the licence
 * changes nothing, and the runs that add or remove devices begin behind the licence check.
 */
@ActiveProfiles("panopta")
@SpringJUnitConfig(PanoptaProfileSyncTest.Context.class)
class PanoptaProfileSyncTest {

    /**
     * Only SyncFinishedEvent is queued. A run the licence refuses adds nothing, which the test
     * checks with isEmpty.
     */
    private static final BlockingQueue<SyncFinishedEvent> FINISHED = new LinkedBlockingQueue<>();
    /**
     * A temporary copy, so the test can rewrite what the server lists without touching the
     * classpath resource. stopStandIns deletes it.
     */
    private static Path inventory;
    /**
     * The original inventory. Every rewrite starts from it, not from the previous edit, so each
     * edit is complete in itself.
     */
    private static String listed;
    private static LicensingServerStandIn licensingServer;
    private static NmsStandIn panopta;

    @Autowired
    private SyncUseCase syncUseCase;
    @Autowired
    private SyncPresetCreateUseCase createUseCase;
    @Autowired
    private SyncPresetPersistence presetPersistence;
    @Autowired
    private SyncOperationPersistence operationPersistence;
    @Autowired
    private ImporterFactory importerFactory;
    @Autowired
    private RepositoryProvider repositories;

    @Configuration
    @Import({DataAutoConfiguration.class, PersistenceQueryDslAutoConfiguration.class, NMSImplAutoConfiguration.class,
            PanoptaPartnerAutoConfiguration.class, SslConfiguration.class, LicensingStageAutoConfiguration.class,
            LicensingConfiguration.class})
    static class Context {

        @Bean
        ModelMapper modelMapper() {
            ModelMapper modelMapper = new ModelMapper();
            modelMapper.getConfiguration().setFieldMatchingEnabled(true)
                    .setFieldAccessLevel(org.modelmapper.config.Configuration.AccessLevel.PRIVATE);
            return modelMapper;
        }

        @Bean
        DravevanProperties dravevanProperties() {
            DravevanProperties properties = new DravevanProperties();
            properties.setVersion("0.0.0-test");
            return properties;
        }

        @Bean
        ObjectMapper objectMapper() {
            return new ObjectMapper();
        }

        @Bean
        NmsSyncScheduler nmsSyncScheduler() {
            // A mock, so creating the preset has a scheduler to call and nothing else runs on a
            // schedule.
            return mock(NmsSyncScheduler.class);
        }

        @EventListener
        public void onSyncFinished(SyncFinishedEvent event) {
            // Added from whichever thread publishes the event; the test thread polls for it.
            FINISHED.add(event);
        }
    }

    @BeforeAll
    static void startStandIns() throws Exception {
        System.setProperty("hibernate.hbm2ddl.auto", "create-drop");
        // Set before the context writes the preset, whose credentials are then encrypted and
        // decrypted with this password.
        CryptoAttributeConverter.setEncryptionPassword("panopta sync test database key");
        inventory = Files.createTempFile("panopta", ".json");
        // REPLACE_EXISTING is needed because createTempFile has already made the file, and a plain
        // copy would fail with FileAlreadyExistsException.
        Files.copy(Paths.get(PanoptaProfileSyncTest.class.getResource("/nms/panopta.json").toURI()), inventory,
                StandardCopyOption.REPLACE_EXISTING);
        listed = Files.readString(inventory);
        // Served from the temporary path, so writes to inventory change the server's answers.
        panopta = NmsStandIn.start("panopta", inventory, 0);
        licensingServer = LicensingServerStandIn.start(0, null);
    }

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        // The profile's configuration binds the aggregator URL from this setting. It is a
        // supplier, so the port is read after panopta has started.
        registry.add("hosting-partner.aggregator-url", () -> "http://127.0.0.1:" + panopta.getPort() + "/v2/ncm_device_inventory");
        registry.add("dravevan.server.licensing.address", licensingServer::getAddress);
        registry.add("dravevan.server.licensing.rest-call-timeout", () -> "10000");
    }

    @AfterAll
    static void stopStandIns() throws Exception {
        System.clearProperty("hibernate.hbm2ddl.auto");
        panopta.close();
        licensingServer.close();
        // Removes the temporary inventory after the server that read it is closed.
        Files.delete(inventory);
    }

    @Test
    void syncFollowsTheInventoryAndRemovesWhatItNoLongerLists() throws Exception {
        // One test, so the group, settings and default schedule are made inline rather than in a
        // @BeforeEach.
        GroupEntity group = new GroupEntity();
        group.setLicenseKey("NO-SUCH-LICENSE-KEY");
        group = repositories.lookup(GroupRepository.class).save(group);
        SystemSettings settings = new SystemSettings();
        settings.setGroup(group);
        repositories.lookup(SystemSettingsRepository.class).save(settings);
        ScheduleEntity schedule = new ScheduleEntity();
        schedule.setName("Daily");
        schedule.setCronExpression("0 0 3 * * ?");
        schedule.setIsDefault(true);
        schedule.setGroup(group);
        repositories.lookup(ScheduleRepository.class).save(schedule);
        ZoneEntity zone = new ZoneEntity();
        zone.setUuid(UUID.randomUUID().toString());
        // Zone number "1" with a random uuid. The uuid identifies the zone in the licence answers
        // built behind the check.
        zone.setNumber("1");
        zone.setName("Panopta");
        zone = repositories.lookup(ZoneRepository.class).save(zone);

        // No connection details and no scheduled sync: the importer finds the inventory through
        // the aggregator URL alone.
        long presetId = createUseCase.createPreset(SyncPresetCreateCommand.builder()
                .importerType(ImporterType.PANOPTA)
                .credentials(NmsCredentials.internalBuilder().token("ApiKey panopta-token").build())
                .syncRules(Set.of(SyncRule.builder(zone.getId()).build()))
                .build());
        // One command, reused for both runs through the use case.
        NmsImportCommand sync = NmsImportCommand.builder().syncPresetId(presetId).importerType(ImporterType.PANOPTA).build();

        // the devices come in behind the licence check
        behindTheLicenceCheck(presetId);
        // The managed flag follows each device's state in the inventory.
        assertThat(devices(zone)).extracting(d -> d.getAddress() + "|" + d.isManaged())
                .containsOnly("10.80.0.1|true", "10.80.0.2|false");

        // Edge 1 becomes unmanaged: a change the licence has no part in, so the whole sync runs
        Files.writeString(inventory, listed.replace("\"active\"", "\"unmanaged\""));
        syncUseCase.importDevicesFromNms(sync);
        // The run publishes SyncFinishedEvent when it ends; waiting for it ensures the device
        // check below sees the finished result.
        assertThat(FINISHED.poll(30, TimeUnit.SECONDS)).as("sync finished").isNotNull();
        assertThat(devices(zone)).extracting(d -> d.getAddress() + "|" + d.isManaged())
                .containsOnly("10.80.0.1|false", "10.80.0.2|false");

        // Edge 2 leaves the inventory: its removal needs the licence, which refuses, so nothing changes
        Files.writeString(inventory, listed.replace("\"active\"", "\"unmanaged\"")
                .replaceAll(",\\s*\\{[^}]*10\\.80\\.0\\.2[^}]*}", ""));
        syncUseCase.importDevicesFromNms(sync);
        // No finished event is expected, so the loop polls the running flag instead, at most 300
        // times 100 ms, which is 30 seconds.
        for (int wait = 0; wait < 300 && syncUseCase.isAnySyncOrImportRunning(); wait++) {
            Thread.sleep(100);
        }
        // The empty-queue and device-count checks are valid only once the run has ended.
        assertThat(syncUseCase.isAnySyncOrImportRunning()).as("sync running").isFalse();
        assertThat(FINISHED).isEmpty();
        assertThat(devices(zone)).hasSize(2);

        // behind the licence check the removal goes through
        behindTheLicenceCheck(presetId);
        assertThat(devices(zone)).extracting(d -> d.getAddress() + "|" + d.isManaged()).containsOnly("10.80.0.1|false");
    }

    private void behindTheLicenceCheck(long presetId) throws Exception {
        // No account identity is given, and delete is true, as the run's own javadoc describes for
        // the Panopta operation.
        BehindTheLicenceCheck.run(operationPersistence, importerFactory.get(presetPersistence.getPreset(presetId).orElseThrow()),
                presetId, null, true);
    }

    private List<DeviceEntity> devices(ZoneEntity zone) {
        // Looks up devices by a list holding one zone identity.
        return repositories.lookup(DeviceRepository.class).findAllByZoneIdentityIn(List.of(Identity.of(zone.getId())));
    }
}
