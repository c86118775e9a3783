package software.pritanor.dravevan.nms.impl.use_case.sync;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.dravevan.DravevanProperties;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.DataAutoConfiguration;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.ssl.SslConfiguration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.licensing.LicensingConfiguration;
import software.pritanor.dravevan.licensing.LicensingStageAutoConfiguration;
import software.pritanor.dravevan.nms.impl.NMSImplAutoConfiguration;
import software.pritanor.dravevan.nms.impl.adapter.importer.ImporterFactory;
import software.pritanor.dravevan.nms.impl.adapter.importer.address.AddressImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.address.AddressImporterConfig;
import software.pritanor.dravevan.nms.impl.adapter.importer.csv.CsvImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.csv.CsvImporterConfig;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncOperationPersistence;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.BehindTheLicenceCheck;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.NmsUtils;
import software.pritanor.dravevan.nms.spi.ImportResult;
import software.pritanor.dravevan.nms.spi.event.AbstractImportFinishedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportFailedEvent;
import software.pritanor.dravevan.nms.spi.scheduler.NmsSyncScheduler;
import software.pritanor.dravevan.nms.spi.use_case.NmsAdvancedSettings;
import software.pritanor.dravevan.nms.spi.use_case.NmsConnectionDetails;
import software.pritanor.dravevan.nms.spi.use_case.NmsCredentials;
import software.pritanor.dravevan.nms.spi.use_case.ScheduledSync;
import software.pritanor.dravevan.nms.spi.use_case.SyncRule;
import software.pritanor.dravevan.nms.spi.use_case.sync.AddressListImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.CsvImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.NmsImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete.SyncPresetDeleteCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete.SyncPresetDeleteUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_get.SyncPresetGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_get.SyncPresetGetUseCase;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_preview_get.SyncPresetPreviewGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_preview_get.SyncPresetPreviewGetUseCase;
import software.pritanor.dravevan.partner.panopta.HostingPartnerProperties;
import software.pritanor.dravevan.persistence.impl.querydsl.PersistenceQueryDslAutoConfiguration;
import software.pritanor.jpa.CryptoAttributeConverter;

import stubs.licensing.LicensingServerStandIn;
import stubs.nms.NmsStandIn;

/**
 * The import jobs as the program wires them, with the real licensing client pointed by its setting
 * at the licence-server stand-in, which refuses every device, on an in-memory database, with each
 * NMS played by its stand-in. A run through the use case therefore ends at the licence step, and
 * a refused licence adds nothing; the tests that bring devices into the database begin behind the
 * licence check (see {@link BehindTheLicenceCheck}).
 */
@SpringJUnitConfig(SyncJobsTest.Context.class)
class SyncJobsTest {

    /**
     * Static so that both the listener in Context and every test instance reach the same queue. It
     * is cleared before each test, so a test sees only the events of its own runs. A blocking
     * queue lets finished() wait for an event that is published later.
     */
    private static final BlockingQueue<AbstractImportFinishedEvent> FINISHED = new LinkedBlockingQueue<>();
    /**
     * Source of zone numbers. It starts at 100, so the first zone made is "101". It is static so
     * that numbers stay distinct across the separate test instances that share one database.
     */
    private static final AtomicInteger ZONES = new AtomicInteger(100);
    private static LicensingServerStandIn licensingServer;
    /**
     * Each server is started in startStandIns and closed in stopStandIns. The panopta server's
     * port is also read by the hostingPartnerProperties bean, so that server must be up before the
     * context builds the bean.
     */
    private static NmsStandIn zabbix, libreNms, observium, prtg, powercode, panopta, netxms;

    @Autowired
    private SyncUseCase syncUseCase;
    @Autowired
    private SyncPresetCreateUseCase createUseCase;
    @Autowired
    private SyncPresetGetUseCase getUseCase;
    @Autowired
    private SyncPresetPreviewGetUseCase previewUseCase;
    @Autowired
    private SyncPresetDeleteUseCase deleteUseCase;
    /**
     * Together with importerFactory, loads a stored preset and builds its importer, so that a
     * preset can be run behind the licence check.
     */
    @Autowired
    private SyncPresetPersistence presetPersistence;
    @Autowired
    private SyncOperationPersistence operationPersistence;
    /**
     * Passed to BehindTheLicenceCheck.run, which reads the local system from it and writes the
     * run's results through it.
     */
    @Autowired
    private ImporterFactory importerFactory;
    /**
     * This is the Mockito mock from Context. Its recorded calls are cleared before each test, so
     * verify sees only the current test's schedule and unschedule calls.
     */
    @Autowired
    private NmsSyncScheduler nmsSyncScheduler;
    @Autowired
    private RepositoryProvider repositories;

    /**
     * Reloaded before every test because each test gets a fresh instance. Its id is the account
     * identity given to every import.
     */
    private SystemAccountEntity account;
    /**
     * The schedule that defaultEntities marks as the default. Devices from an address import, and
     * the scheduler calls made when a preset is created or deleted, are compared against its id.
     */
    private ScheduleEntity defaultSchedule;

    @Configuration
    @Import({DataAutoConfiguration.class, PersistenceQueryDslAutoConfiguration.class, NMSImplAutoConfiguration.class,
            SslConfiguration.class, LicensingStageAutoConfiguration.class, LicensingConfiguration.class})
    static class Context {

        @Bean
        ModelMapper modelMapper() {
            ModelMapper modelMapper = new ModelMapper();
            // Field matching at PRIVATE access lets ModelMapper map private fields directly,
            // without relying on getters and setters.
            modelMapper.getConfiguration().setFieldMatchingEnabled(true)
                    .setFieldAccessLevel(org.modelmapper.config.Configuration.AccessLevel.PRIVATE);
            return modelMapper;
        }

        @Bean
        DravevanProperties dravevanProperties() {
            DravevanProperties properties = new DravevanProperties();
            // Only the version is set; every other property keeps its default.
            properties.setVersion("0.0.0-test");
            return properties;
        }

        @Bean
        ObjectMapper objectMapper() {
            return new ObjectMapper();
        }

        @Bean
        NmsSyncScheduler nmsSyncScheduler() {
            // A mock, so the tests can check which schedule id a preset's creation or deletion
            // passes to the scheduler.
            return mock(NmsSyncScheduler.class);
        }

        /**
         * What the "panopta" profile binds from hosting-partner.aggregator-url.
         */
        @Bean
        HostingPartnerProperties hostingPartnerProperties() {
            HostingPartnerProperties properties = new HostingPartnerProperties();
            // Reads the static panopta field, so startStandIns must have run before the context
            // creates this bean. The PANOPTA preset gives no connection details and relies on this
            // URL.
            properties.setAggregatorUrl("http://127.0.0.1:" + panopta.getPort() + "/v2/ncm_device_inventory");
            return properties;
        }

        @EventListener
        public void onImportFinished(AbstractImportFinishedEvent event) {
            // Events may come from a thread other than the test's; the blocking queue hands them
            // safely to finished(), which polls on the test thread.
            FINISHED.add(event);
        }
    }

    @BeforeAll
    static void startStandIns() throws Exception {
        // the schema of the in-memory database, as Hibernate derives it from the entities
        System.setProperty("hibernate.hbm2ddl.auto", "create-drop");
        // Port 0 lets a server take a free port, which the test reads back through getPort or
        // getAddress.
        licensingServer = LicensingServerStandIn.start(0, null);
        zabbix = NmsStandIn.start("zabbix", data("zabbix.json"), 0);
        libreNms = NmsStandIn.start("librenms", data("librenms.json"), 0);
        observium = NmsStandIn.start("observium", data("observium.json"), 0);
        prtg = NmsStandIn.start("prtg", data("prtg.json"), 0);
        powercode = NmsStandIn.startHttps("powercode", data("powercode.json"), 444, data("nms-standin.p12"), "standin".toCharArray());
        panopta = NmsStandIn.start("panopta", data("panopta.json"), 0);
        netxms = NmsStandIn.start("netxms", data("netxms.json"), 0);
        // Set before the context writes any entity, so every encrypted attribute, such as stored
        // preset credentials, is encrypted and decrypted with the same password.
        CryptoAttributeConverter.setEncryptionPassword("sync jobs test database key");
    }

    @DynamicPropertySource
    static void licensingServer(DynamicPropertyRegistry registry) {
        // A method reference, so the address is read when the property is resolved, after
        // licensingServer has started.
        registry.add("dravevan.server.licensing.address", licensingServer::getAddress);
        registry.add("dravevan.server.licensing.rest-call-timeout", () -> "10000");
    }

    @AfterAll
    static void stopStandIns() {
        // Removes the Hibernate setting so that later test classes in the same JVM do not inherit
        // create-drop.
        System.clearProperty("hibernate.hbm2ddl.auto");
        licensingServer.close();
        Stream.of(zabbix, libreNms, observium, prtg, powercode, panopta, netxms).forEach(NmsStandIn::close);
    }

    @BeforeEach
    void defaultEntities() {
        GroupRepository groups = repositories.lookup(GroupRepository.class);
        GroupEntity group = groups.findFirstByOrderByCreateTimeAsc();
        if (group == null) {
            group = new GroupEntity();
            // a key the licence-server stand-in does not hold, like every key
            group.setLicenseKey("NO-SUCH-LICENSE-KEY");
            group = groups.save(group);
            // The system settings row is tied to the group that holds the licence key.
            SystemSettings settings = new SystemSettings();
            settings.setGroup(group);
            repositories.lookup(SystemSettingsRepository.class).save(settings);
            ScheduleEntity schedule = new ScheduleEntity();
            schedule.setName("Daily");
            schedule.setCronExpression("0 0 3 * * ?");
            // findByIsDefaultIsTrue below looks this schedule up again in later tests.
            schedule.setIsDefault(true);
            schedule.setGroup(group);
            repositories.lookup(ScheduleRepository.class).save(schedule);
            // A local administrator in the same group; it is found by username "admin" in every
            // test.
            SystemAccountEntity admin = new SystemAccountEntity();
            admin.setUsername("admin");
            admin.setAuthType(AuthenticationType.LOCAL);
            admin.setRole(Role.ADMINISTRATOR);
            admin.setGroup(group);
            repositories.lookup(SystemAccountRepository.class).save(admin);
        }
        account = repositories.lookup(SystemAccountRepository.class).findByUsername("admin");
        defaultSchedule = repositories.lookup(ScheduleRepository.class).findByIsDefaultIsTrue();
        // verify checks for exactly one call by default. Without clearing, the schedule call
        // recorded for an earlier preset would break the next parameterized case.
        clearInvocations(nmsSyncScheduler);
        // Drops any event left over from an earlier test so that finished() reads this test's own
        // result.
        FINISHED.clear();
    }

    @Test
    void aRefusedLicenceAddsNothing() throws Exception {
        ZoneEntity zone = zone();
        syncUseCase.importDevicesFromAddressList(AddressListImportCommand.builder()
                .addressList("10.4.4.1,10.4.4.2").zoneId(zone.getId()).accountIdentity(Identity.of(account.getId())).build());

        // Fails if no event arrives within 30 seconds, or if the next event is of another type.
        ImportFailedEvent failed = (ImportFailedEvent) finished(ImportFailedEvent.class);
        assertThat(failed.getError()).isEqualTo("License not found");
        // Both addresses were read, so imported is 2. Because the licence was refused, created is
        // 0.
        assertThat(failed.getImportResult().getImportedCount()).isEqualTo(2);
        assertThat(failed.getImportResult().getCreatedDeviceCount()).isZero();
        assertThat(devices(zone)).isEmpty();
    }

    @Test
    void addressListImportAddsTheValidAddressesToTheZone() throws Exception {
        ZoneEntity zone = zone();
        // Entries are split at ";" and at the newline, giving three: two valid addresses and "not
        // an address!". That yields imported 3, invalid 1 and created 2.
        String addressList = "10.2.2.1;10.2.2.2\nnot an address!";
        // A preset id of -1 because an address import has no preset, and false so that no device
        // is removed.
        ImportResult result = NmsUtils.from(BehindTheLicenceCheck.run(operationPersistence,
                new AddressImporter(new AddressImporterConfig(addressList, zone.getId())), -1L, Identity.of(account.getId()), false));

        assertThat(result.getImportedCount()).isEqualTo(3);
        assertThat(result.getInvalidAddressCount()).isEqualTo(1);
        assertThat(result.getCreatedDeviceCount()).isEqualTo(2);
        List<DeviceEntity> devices = devices(zone);
        assertThat(devices).extracting(DeviceEntity::getAddress).containsOnly("10.2.2.1", "10.2.2.2");
        assertThat(devices).allSatisfy(device -> {
            assertThat(device.getOwner().getId()).isEqualTo(account.getId());
            // Devices from an address list get the default schedule and the importing account as
            // owner.
            assertThat(device.getSchedule().getId()).isEqualTo(defaultSchedule.getId());
            assertThat(device.getUuid()).isNotBlank();
        });

        // the same list again finds its devices in place and adds none
        result = NmsUtils.from(BehindTheLicenceCheck.run(operationPersistence,
                new AddressImporter(new AddressImporterConfig(addressList, zone.getId())), -1L, Identity.of(account.getId()), false));
        // Second run: both valid addresses match existing devices in the zone, so created is 0,
        // already present is 2, and the zone still holds two devices.
        assertThat(result.getCreatedDeviceCount()).isZero();
        assertThat(result.getAlreadyPresentInDravevanCount()).isEqualTo(2);
        assertThat(devices(zone)).hasSize(2);
    }

    @Test
    void csvImportAddsDescribedDevicesAndReportsAnInvalidLine() throws Exception {
        ZoneEntity zone = zone();
        // With skipFirstLine true the header is not read as a device. The second row's empty
        // description is stored as null, which the string join below shows as "null".
        BehindTheLicenceCheck.run(operationPersistence,
                new CsvImporter(new CsvImporterConfig("address,description\n10.3.3.1,core switch\n10.3.3.2,\n", true, zone.getId())),
                -1L, Identity.of(account.getId()), false);
        assertThat(devices(zone)).extracting(d -> d.getAddress() + "|" + d.getDescription())
                .containsOnly("10.3.3.1|core switch", "10.3.3.2|null");

        // the invalid line is reported before the licence step is reached
        ZoneEntity other = zone();
        syncUseCase.importDevicesFromCsv(csv("address,description\n10.3.3.3,edge\n10.3.3.4,a,b\n", other));
        assertThat(((ImportFailedEvent) finished(ImportFailedEvent.class)).getError())
                .isEqualTo("Provided .csv file has an error on line 3");
        assertThat(devices(other)).isEmpty();
    }

    /**
     * Create, preview, run and delete a preset of each NMS type the program offers; the run brings
     * the devices its sync rule selects into the rule's zone.
     */
    @ParameterizedTest
    @EnumSource(value = ImporterType.class, names = {"ZABBIX", "LIBRENMS", "OBSERVIUM", "PRTG", "POWERCODE", "PANOPTA", "NETXMS"})
    void presetIsCreatedPreviewedRunAndDeleted(ImporterType type) throws Exception {
        ZoneEntity zone = zone();
        // With ScheduledSync(null, true) the new preset is scheduled on the default schedule, as
        // the next line checks.
        long presetId = createUseCase.createPreset(preset(type, zone.getId()));
        verify(nmsSyncScheduler).schedule(defaultSchedule.getId());

        var preview = previewUseCase.get(SyncPresetPreviewGetCommand.builder().syncPresetId(presetId).build());
        assertThat(preview.getImporterType()).isEqualTo(type);
        // preset() gives every type exactly one sync rule.
        assertThat(preview.getSyncRulesCount()).isEqualTo(1);
        assertThat(getUseCase.get(SyncPresetGetCommand.builder().syncPresetId(presetId).build()).getSyncRules())
                .extracting(rule -> rule.getToZoneId()).containsOnly(zone.getId());

        // the importer as the sync use case builds it for the preset
        BehindTheLicenceCheck.run(operationPersistence, importerFactory.get(presetPersistence.getPreset(presetId).orElseThrow()),
                presetId, Identity.of(account.getId()), false);
        // Together with the size check, every stored address is one of the expected ones, and the
        // zone holds as many devices as expected.
        assertThat(devices(zone)).extracting(DeviceEntity::getAddress).containsOnlyElementsOf(expectedAddresses(type));
        assertThat(devices(zone)).hasSameSizeAs(expectedAddresses(type));

        deleteUseCase.deletePreset(SyncPresetDeleteCommand.builder().syncPresetId(presetId).build());
        // Deleting the preset releases the default schedule; after that the preview lookup throws
        // NotFoundException.
        verify(nmsSyncScheduler).unschedule(defaultSchedule.getId());
        assertThatThrownBy(() -> previewUseCase.get(SyncPresetPreviewGetCommand.builder().syncPresetId(presetId).build()))
                .isInstanceOf(NotFoundException.class);
    }

    @Test
    void unreachableNmsIsReportedAndImportsNothing() throws Exception {
        int closedPort;
        // The server is started and closed at once, so the port was free just before and nothing
        // from this test listens on it now.
        try (NmsStandIn gone = NmsStandIn.start("librenms", data("librenms.json"), 0)) {
            closedPort = gone.getPort();
        }
        ZoneEntity zone = zone();
        long presetId = createUseCase.createPreset(SyncPresetCreateCommand.builder()
                .importerType(ImporterType.LIBRENMS)
                .connectionDetails(NmsConnectionDetails.builder("http://127.0.0.1:" + closedPort, false).build())
                .credentials(NmsCredentials.internalBuilder().token("0123456789abcdef").build())
                .syncRules(Set.of(SyncRule.builder(zone.getId(), Set.of("@core")).build()))
                .build());

        // The connection fails before any licence step, so the failure event carries the
        // connection error and the zone stays empty.
        syncUseCase.importDevicesFromNms(NmsImportCommand.builder().syncPresetId(presetId).importerType(ImporterType.LIBRENMS).build());
        assertThat(((ImportFailedEvent) finished(ImportFailedEvent.class)).getError()).startsWith("Failed to connect to LibreNMS");
        assertThat(devices(zone)).isEmpty();
    }

    private static SyncPresetCreateCommand preset(ImporterType type, Long zoneId) {
        SyncPresetCreateCommand.SyncPresetCreateCommandBuilder preset = SyncPresetCreateCommand.builder()
                .importerType(type)
                .scheduledSync(new ScheduledSync(null, true));
        switch (type) {
            case ZABBIX:
                return preset.connectionDetails(NmsConnectionDetails.builder(url(zabbix), false).build())
                        .credentials(NmsCredentials.internalBuilder().username("Admin").password("zabbix").build())
                        .advancedSettings(NmsAdvancedSettings.builder(ZabbixAddressPriority.IP, ZabbixDescriptionPriority.VISIBLE_NAME).build())
                        .syncRules(Set.of(SyncRule.builder(zoneId, Set.of("Routers")).build())).build();
            case LIBRENMS:
                return preset.connectionDetails(NmsConnectionDetails.builder(url(libreNms), false).build())
                        .credentials(NmsCredentials.internalBuilder().token("0123456789abcdef").build())
                        .syncRules(Set.of(SyncRule.builder(zoneId, Set.of("@core")).build())).build();
            case OBSERVIUM:
                return preset.connectionDetails(NmsConnectionDetails.builder(url(observium), false).build())
                        .credentials(NmsCredentials.internalBuilder().username("observium").password("secret").build())
                        .syncRules(Set.of(SyncRule.builder(zoneId, Set.of("#12")).build())).build();
            case PRTG:
                return preset.connectionDetails(NmsConnectionDetails.builder(url(prtg), false).build())
                        .credentials(NmsCredentials.internalBuilder().username("prtgadmin").password("1234567890").build())
                        .syncRules(Set.of(SyncRule.builder(zoneId, Set.of("#41")).build())).build();
            case POWERCODE:
                return preset.connectionDetails(NmsConnectionDetails.builder("127.0.0.1", true).build())
                        .credentials(NmsCredentials.internalBuilder().token("pc-api-key").build())
                        .syncRules(Set.of(SyncRule.builder(zoneId).build())).build();
            case PANOPTA:
                // No connection details: the import reaches the aggregator through the URL in the
                // hostingPartnerProperties bean.
                return preset.credentials(NmsCredentials.internalBuilder().token("ApiKey panopta-token").build())
                        .syncRules(Set.of(SyncRule.builder(zoneId).build())).build();
            default:
                // This builder overload takes the host and port separately instead of a URL.
                return preset.connectionDetails(NmsConnectionDetails.builder("127.0.0.1", netxms.getPort()).build())
                        .credentials(NmsCredentials.internalBuilder().username("admin").password("netxms").build())
                        .syncRules(Set.of(SyncRule.builder(zoneId, Set.of("Datacenter")).build())).build();
        }
    }

    /**
     * The addresses each type's rule must bring in, given that type's JSON data. Some are host
     * names, so a stored address need not be an IP. The default case belongs to NETXMS.
     */
    private static Set<String> expectedAddresses(ImporterType type) {
        switch (type) {
            case ZABBIX:
                return Set.of("10.20.0.1", "edge-rtr-2.example.net");
            case LIBRENMS:
                return Set.of("sw-core-1.example.net", "10.41.0.2");
            case OBSERVIUM:
                return Set.of("10.50.0.1", "dist-2.example.net");
            case PRTG:
                return Set.of("10.60.0.2", "10.60.0.3");
            case POWERCODE:
                return Set.of("10.70.0.1", "10.70.0.2");
            case PANOPTA:
                return Set.of("10.80.0.1", "10.80.0.2");
            default:
                return Set.of("10.90.0.1", "10.90.1.1");
        }
    }

    private CsvImportCommand csv(String content, ZoneEntity zone) {
        // skipFirstLine is true, so every CSV given here starts with a header line.
        return CsvImportCommand.builder().csvString(content).skipFirstLine(true).zoneId(zone.getId())
                .accountIdentity(Identity.of(account.getId())).build();
    }

    /**
     * A fresh zone for each call keeps devices(zone) free of other tests' devices in the shared
     * database. For example, the first call saves number "101" with the name "Zone 101" and a
     * random uuid.
     */
    private ZoneEntity zone() {
        ZoneEntity zone = new ZoneEntity();
        zone.setUuid(UUID.randomUUID().toString());
        zone.setNumber(String.valueOf(ZONES.incrementAndGet()));
        zone.setName("Zone " + zone.getNumber());
        return repositories.lookup(ZoneRepository.class).save(zone);
    }

    private List<DeviceEntity> devices(ZoneEntity zone) {
        // Looks up devices by a list holding one zone identity.
        return repositories.lookup(DeviceRepository.class).findAllByZoneIdentityIn(List.of(Identity.of(zone.getId())));
    }

    private static AbstractImportFinishedEvent finished(Class<? extends AbstractImportFinishedEvent> expected) throws InterruptedException {
        // poll returns null on timeout, and isInstanceOf fails on null. So both a missing event
        // and a wrong type fail with the description "import finished".
        AbstractImportFinishedEvent event = FINISHED.poll(30, TimeUnit.SECONDS);
        assertThat(event).as("import finished").isInstanceOf(expected);
        return event;
    }

    private static String url(NmsStandIn standIn) {
        return "http://127.0.0.1:" + standIn.getPort();
    }

    private static Path data(String name) throws Exception {
        // Resolves a file under /nms on the test classpath to a Path, which the servers read and
        // serve.
        return Paths.get(SyncJobsTest.class.getResource("/nms/" + name).toURI());
    }
}
