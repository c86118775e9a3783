package software.pritanor.dravevan.nms.impl.adapter.importer;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.StaticListableBeanFactory;

import software.pritanor.dravevan.nms.impl.ImportHttpClientProperties;
import software.pritanor.dravevan.nms.impl.ImportNetxmsProperties;
import software.pritanor.dravevan.nms.impl.SyncErrorCodes;
import software.pritanor.dravevan.nms.impl.adapter.importer.address.AddressImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.address.AddressImporterConfig;
import software.pritanor.dravevan.nms.impl.adapter.importer.csv.CsvImporter;
import software.pritanor.dravevan.nms.impl.adapter.importer.csv.CsvImporterConfig;
import software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client.ZabbixApiManager;
import software.pritanor.dravevan.nms.impl.sync_operation.NetworkMonitoringSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsContainer;
import software.pritanor.dravevan.nms.spi.domain.NmsAdvancedSettingsModel;
import software.pritanor.dravevan.nms.spi.domain.NmsConnectionDetailsModel;
import software.pritanor.dravevan.nms.spi.domain.NmsCredentialsModel;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.domain.SyncRuleModel;
import software.pritanor.dravevan.partner.panopta.HostingPartnerProperties;

import stubs.nms.NmsStandIn;

/**
 * Each importer against its NMS stand-in: how it reads the NMS's groups, addresses, descriptions
 * and managed flags into zones, and how it reports refusals.
 */
class ImportersTest {

    private static final HttpClientFactory HTTP = new HttpClientFactory(new ImportHttpClientProperties(3000, 3000, 3000));

    private final StaticListableBeanFactory beans = new StaticListableBeanFactory();

    private final ImporterFactory importers = new ImporterFactoryImpl(beans.getBeanProvider(HostingPartnerProperties.class), HTTP,
            new ImportNetxmsProperties(3000), new ZabbixApiManager(HTTP));

    @Test
    void zabbixResolvesGroupsInterfacesAndPriorities() throws Exception {
        try (NmsStandIn zabbix = NmsStandIn.start("zabbix", data("zabbix.json"), 0)) {
            String url = "http://127.0.0.1:" + zabbix.getPort();
            SyncPresetModel preset = preset(ImporterType.ZABBIX, url, null, "Admin", "zabbix", null,
                    rule(1L, "Routers"), rule(2L, "Linux servers"));

            // main type-2 interface wins over type 1; a non-main interface is ignored; IP before DNS;
            // an empty visible name falls back to the host name; status 1 is unmanaged
            assertThat(devices(importers.get(preset).doImport())).containsOnly(
                    Map.entry(1L, Set.of("10.20.0.1|Core router 1|true|null", "edge-rtr-2.example.net|edge-rtr-2|false|null")),
                    Map.entry(2L, Set.of("10.30.0.5|Web 1|true|null")));

            preset = preset(ImporterType.ZABBIX, url, null, "Admin", "zabbix", ZabbixAddressPriority.DNS, rule(1L, "Routers", "Switches"));
            assertThat(importers.get(preset).doImport().error().getDetails()).isEqualTo("Zabbix group(s) not found: Switches");

            preset = preset(ImporterType.ZABBIX, url, null, "Admin", "wrong", null, rule(1L, "Routers"));
            Result<NetworkMonitoringSystem> refused = importers.get(preset).doImport();
            assertThat(refused.error().getErrorCode()).isEqualTo(SyncErrorCodes.UNAUTHORIZED);
        }
        // Zabbix before 6.4 (every 6.2 patch release too) takes "user" at login and the token in the request body
        Path older = Files.createTempFile("zabbix", ".json");
        Files.writeString(older, Files.readString(data("zabbix.json")).replace("\"6.4.8\"", "\"6.2.3\""));
        try (NmsStandIn zabbix = NmsStandIn.start("zabbix", older, 0)) {
            SyncPresetModel preset = preset(ImporterType.ZABBIX, "http://127.0.0.1:" + zabbix.getPort(), null, "Admin", "zabbix",
                    ZabbixAddressPriority.DNS, rule(1L, "Routers"));
            assertThat(devices(importers.get(preset).doImport()).get(1L))
                    .containsOnly("core-rtr-1.example.net|Core router 1|true|null", "edge-rtr-2.example.net|edge-rtr-2|false|null");

            preset = preset(ImporterType.ZABBIX, "http://127.0.0.1:" + zabbix.getPort(), null, "Admin", "wrong", null, rule(1L, "Routers"));
            assertThat(importers.get(preset).doImport().error().getErrorCode()).isEqualTo(SyncErrorCodes.UNAUTHORIZED);
        }
        // an unreachable server fails the API version probe
        SyncPresetModel preset = preset(ImporterType.ZABBIX, "http://127.0.0.1:" + closedPort(), null, "Admin", "zabbix", null,
                rule(1L, "Routers"));
        assertThat(importers.get(preset).doImport().error().getErrorCode()).isEqualTo(SyncErrorCodes.FAILED_TO_CONNECT);
    }

    @Test
    void libreNmsReadsDeviceGroupsByName() throws Exception {
        try (NmsStandIn libreNms = NmsStandIn.start("librenms", data("librenms.json"), 0)) {
            String url = "http://127.0.0.1:" + libreNms.getPort();
            SyncPresetModel preset = preset(ImporterType.LIBRENMS, url, "0123456789abcdef", null, null, null,
                    rule(5L, "@core", "ignored"), rule(6L, "@access switches"));

            // overwrite IP before host name before IP; disabled devices are unmanaged; the device id is the uuid
            assertThat(devices(importers.get(preset).doImport())).containsOnly(
                    Map.entry(5L, Set.of("sw-core-1.example.net|Core switch|true|1", "10.41.0.2|Backup core|false|2")),
                    Map.entry(6L, Set.of("sw-acc-3.example.net|null|true|3")));

            preset = preset(ImporterType.LIBRENMS, url, "0123456789abcdef", null, null, null, rule(5L, "@lab"));
            assertThat(importers.get(preset).doImport().error().getDetails()).isEqualTo("Group 'lab' not found or is empty");
            preset = preset(ImporterType.LIBRENMS, url, "wrong", null, null, null, rule(5L, "@core"));
            assertThat(importers.get(preset).doImport().error().getDetails()).isEqualTo("Authentication failed");
        }
    }

    @Test
    void observiumReadsGroupsByIdOrAllDevices() throws Exception {
        try (NmsStandIn observium = NmsStandIn.start("observium", data("observium.json"), 0)) {
            String url = "http://127.0.0.1:" + observium.getPort();
            SyncPresetModel preset = preset(ImporterType.OBSERVIUM, url, null, "observium", "secret", null, rule(7L, "#12"));
            assertThat(devices(importers.get(preset).doImport())).containsOnly(
                    Map.entry(7L, Set.of("10.50.0.1|dist-1|true|101", "dist-2.example.net|dist-2|true|102")));

            // without a group every device is read
            preset = preset(ImporterType.OBSERVIUM, url, null, "observium", "secret", null, SyncRuleModel.builder(8L).build());
            assertThat(devices(importers.get(preset).doImport()).get(8L)).hasSize(3);

            preset = preset(ImporterType.OBSERVIUM, url, null, "observium", "secret", null, rule(7L, "#99"));
            assertThat(importers.get(preset).doImport().error().getDetails()).isEqualTo("Group '99' not found or is empty");
        }
    }

    @Test
    void prtgReadsGroupIdsAndWholeTags() throws Exception {
        try (NmsStandIn prtg = NmsStandIn.start("prtg", data("prtg.json"), 0)) {
            String url = "http://127.0.0.1:" + prtg.getPort();
            SyncPresetModel preset = preset(ImporterType.PRTG, url, null, "prtgadmin", "1234567890", null,
                    rule(9L, "#40"), rule(10L, "@core"));

            // a tag matches whole words only: "core-switch" is not "core"; the later rule takes fw-1
            assertThat(devices(importers.get(preset).doImport())).containsOnly(
                    Map.entry(9L, Set.of()),
                    Map.entry(10L, Set.of("10.60.0.1|fw-1|true|null", "10.60.0.3|sw-3|true|null")));

            preset = preset(ImporterType.PRTG, url, null, "prtgadmin", "wrong", null, rule(9L, "#40"));
            assertThat(importers.get(preset).doImport().error().getDetails()).isEqualTo("Authentication failed");
        }
    }

    @Test
    void powercodeReadsEquipmentOverHttpsOnPort444() throws Exception {
        try (NmsStandIn powercode = NmsStandIn.startHttps("powercode", data("powercode.json"), 444,
                data("nms-standin.p12"), "standin".toCharArray())) {
            SyncPresetModel preset = preset(ImporterType.POWERCODE, "127.0.0.1", "pc-api-key", null, null, null,
                    SyncRuleModel.builder(11L).build());
            preset.getConnectionDetails().updateCertCheck(true);
            assertThat(devices(importers.get(preset).doImport())).containsOnly(
                    Map.entry(11L, Set.of("10.70.0.1|Tower 1 AP|true|null", "10.70.0.2|Tower 2 AP|true|null")));

            preset = preset(ImporterType.POWERCODE, "127.0.0.1", "wrong", null, null, null, SyncRuleModel.builder(11L).build());
            preset.getConnectionDetails().updateCertCheck(true);
            assertThat(importers.get(preset).doImport().error().getErrorCode()).isEqualTo(SyncErrorCodes.UNAUTHORIZED);
        }
    }

    @Test
    void panoptaReadsTheInventoryFromTheConfiguredAggregator() throws Exception {
        try (NmsStandIn panopta = NmsStandIn.start("panopta", data("panopta.json"), 0)) {
            HostingPartnerProperties partner = new HostingPartnerProperties();
            partner.setAggregatorUrl("http://127.0.0.1:" + panopta.getPort() + "/v2/ncm_device_inventory");
            beans.addBean("hostingPartnerProperties", partner);
            SyncPresetModel preset = SyncPresetModel.builder(ImporterType.PANOPTA,
                    NmsCredentialsModel.builder().token("ApiKey panopta-token").build(),
                    Set.of(SyncRuleModel.builder(12L).build())).build();

            assertThat(devices(importers.get(preset).doImport())).containsOnly(Map.entry(12L, Set.of(
                    "10.80.0.1|Edge 1|true|3f7c2a9e-1b1d-4c55-9e0a-6c1d3c7a0001",
                    "10.80.0.2|Edge 2|false|3f7c2a9e-1b1d-4c55-9e0a-6c1d3c7a0002")));
        }
    }

    @Test
    void netxmsReadsContainersByNamePathAndId() throws Exception {
        try (NmsStandIn netxms = NmsStandIn.start("netxms", data("netxms.json"), 0)) {
            SyncPresetModel preset = netxms(netxms.getPort(), "netxms", rule(13L, "Datacenter"), rule(14L, "#110"));
            // nested containers are read too; a node named by its address gets no description
            assertThat(devices(importers.get(preset).doImport())).containsOnly(
                    Map.entry(13L, Set.of("10.90.0.1|dc-core|true|null", "10.90.1.1|null|true|null")),
                    Map.entry(14L, Set.of("branch-gw.example.net|branch-gw|true|null")));

            // a path with an escaped slash; the most recent rule takes the device
            preset = netxms(netxms.getPort(), "netxms", rule(13L, "Datacenter"), rule(15L, "/Datacenter/Rack\\/1/"));
            assertThat(devices(importers.get(preset).doImport())).containsOnly(
                    Map.entry(13L, Set.of("10.90.0.1|dc-core|true|null")),
                    Map.entry(15L, Set.of("10.90.1.1|null|true|null")));

            preset = netxms(netxms.getPort(), "netxms", rule(13L, "Storage"));
            assertThat(importers.get(preset).doImport().error().getDetails())
                    .isEqualTo("NetXMS connection error - One or more of configured containers were not found");
            preset = netxms(netxms.getPort(), "wrong", rule(13L, "Datacenter"));
            assertThat(importers.get(preset).doImport().error().getErrorCode()).isEqualTo(SyncErrorCodes.FAILED_TO_CONNECT);
        }
    }

    @Test
    void netxmsReadsAContainerByAPlainNameWithAnEscapedSlash() throws Exception {
        try (NmsStandIn netxms = NmsStandIn.start("netxms", data("netxms.json"), 0)) {
            SyncPresetModel preset = netxms(netxms.getPort(), "netxms", rule(15L, "Rack\\/1"));
            assertThat(devices(importers.get(preset).doImport())).containsOnly(
                    Map.entry(15L, Set.of("10.90.1.1|null|true|null")));
        }
    }

    @Test
    void csvLinesNeedAnAddressAndAtMostOneDescription() {
        String csv = "address,description\n10.1.1.1, core 1 \n10.1.1.2,\n,skipped\n\nnot an address!,bad\n";
        assertThat(devices(new CsvImporter(new CsvImporterConfig(csv, true, 3L)).doImport())).containsOnly(
                Map.entry(3L, Set.of("10.1.1.1|core 1|true|null", "10.1.1.2|null|true|null", "not an address!|bad|true|null")));
        assertThat(new CsvImporter(new CsvImporterConfig(csv, true, 3L)).doImport().get().getDeviceCount(d -> d.hasInvalidAddress()))
                .isEqualTo(1);

        Result<NetworkMonitoringSystem> invalid = new CsvImporter(new CsvImporterConfig("10.1.1.1,a\n10.1.1.2,b,c\n", false, 3L)).doImport();
        assertThat(invalid.error().getErrorCode()).isEqualTo(SyncErrorCodes.INVALID_FILE);
        assertThat(invalid.error().getDetails()).isEqualTo("Provided .csv file has an error on line 2");
        // a lone address needs its comma
        assertThat(new CsvImporter(new CsvImporterConfig("10.1.1.1\n", false, 3L)).doImport().isSuccess()).isFalse();
        assertThat(new CsvImporter(new CsvImporterConfig("header only\n", true, 3L)).doImport().error().getErrorCode())
                .isEqualTo(SyncErrorCodes.NO_DATA_PROVIDED);
    }

    @Test
    void addressListSplitsOnNewlinesCommasAndSemicolons() {
        Result<NetworkMonitoringSystem> imported = new AddressImporter(
                new AddressImporterConfig(" 10.2.2.1;10.2.2.2,\r\nhost-3.example.net\n\n;", 4L)).doImport();
        assertThat(devices(imported)).containsOnly(
                Map.entry(4L, Set.of("10.2.2.1|null|true|null", "10.2.2.2|null|true|null", "host-3.example.net|null|true|null")));
    }

    private static SyncPresetModel netxms(int port, String password, SyncRuleModel... rules) {
        SyncPresetModel preset = preset(ImporterType.NETXMS, "127.0.0.1", null, "admin", password, null, rules);
        preset.getConnectionDetails().updatePort(port);
        return preset;
    }

    private static SyncPresetModel preset(ImporterType type, String address, String token, String username, String password,
                                          ZabbixAddressPriority addressPriority, SyncRuleModel... rules) {
        return SyncPresetModel.internalBuilder()
                .importerType(type)
                .connectionDetails(NmsConnectionDetailsModel.builder().address(address).build())
                .credentials(NmsCredentialsModel.builder().username(username).password(password).token(token).build())
                .advancedSettings(NmsAdvancedSettingsModel.builder()
                        .zabbixAddressPriority(addressPriority == null ? ZabbixAddressPriority.IP : addressPriority)
                        .zabbixDescriptionPriority(ZabbixDescriptionPriority.VISIBLE_NAME)
                        .build())
                .syncRules(new LinkedHashSet<>(Arrays.asList(rules)))
                .build();
    }

    private static SyncRuleModel rule(Long zoneId, String... syncFrom) {
        return SyncRuleModel.builder(zoneId, new LinkedHashSet<>(Arrays.asList(syncFrom))).build();
    }

    /**
     * The imported devices by zone id, each as "address|description|managed|uuid".
     */
    private static Map<Long, Set<String>> devices(Result<NetworkMonitoringSystem> result) {
        assertThat(result.isSuccess()).as("%s", result.isSuccess() ? "" : result.error().getDetails()).isTrue();
        Map<Long, Set<String>> devices = new TreeMap<>();
        for (NmsContainer container : result.get().getContainers()) {
            Set<String> zone = devices.computeIfAbsent(container.getZoneId(), id -> new TreeSet<>());
            container.getDevices().forEach(d -> zone.add(d.getNmsAddress().getAddress() + "|" + d.getDescription() + "|"
                    + d.isManaged() + "|" + d.getUuid()));
        }
        return devices;
    }

    private static int closedPort() throws Exception {
        try (NmsStandIn gone = NmsStandIn.start("zabbix", data("zabbix.json"), 0)) {
            return gone.getPort();
        }
    }

    private static Path data(String name) throws Exception {
        return Paths.get(ImportersTest.class.getResource("/nms/" + name).toURI());
    }
}
