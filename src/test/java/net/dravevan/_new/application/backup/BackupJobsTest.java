package net.dravevan._new.application.backup;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.mockito.Mockito.mock;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.dravevan._new.application.backup.adapter.component.export.processor.text.BackupTextProcessor;
import net.dravevan._new.application.backup.adapter.component.export.processor.text.Line;
import net.dravevan._new.application.backup.adapter.component.export.processor.text.SearchOutput;
import net.dravevan._new.application.backup.adapter.component.export.processor.text.Searchable;
import net.dravevan._new.application.backup.adapter.component.search.BackupSearchComponent;
import net.dravevan._new.application.backup.adapter.web.vaadin.backup.BackupEndpoint;
import net.dravevan._new.application.backup.use_case.backup.backup_download.BackupDownloadCommand;
import net.dravevan._new.application.backup.use_case.filter.DynamicBackupFiltersUseCasesConfiguration;
import net.dravevan._new.application.backup.use_case.filter.filter_create.DynamicBackupFiltersCreateCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_create.DynamicBackupFiltersCreateUseCase;
import net.dravevan._new.application.backup.use_case.filter.filter_delete.DynamicBackupFiltersDeleteCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_delete.DynamicBackupFiltersDeleteUseCase;
import net.dravevan._new.application.backup.use_case.filter.filter_get.DynamicBackupFiltersGetCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_get.DynamicBackupFiltersGetUseCase;
import net.dravevan._new.application.backup.use_case.filter.filter_list.DeviceDynamicBackupFiltersGetCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_list.DeviceDynamicBackupFiltersGetUseCase;
import net.dravevan._new.application.backup.use_case.filter.filter_update.DynamicBackupFiltersUpdateCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_update.DynamicBackupFiltersUpdateUseCase;
import net.dravevan.business.notifications.NotificationDispatcher;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.support.html.TemplateProcessor;
import net.dravevan.common.ui.UserOrigin;
import net.dravevan.data.DataAutoConfiguration;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.backup.BackupDownloadOptions;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;
import net.dravevan.data.repository.backup.search.BackupFilter;
import net.dravevan.data.repository.backup.search.BackupSearchRequest;
import net.dravevan.data.repository.backup.search.DeviceFilter;
import net.dravevan.data.repository.backup.search.SearchBackupCandidate;
import net.dravevan.data.repository.backup.search.SearchSpecification;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.BackupFilterConditionType;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.system.Dravevan;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.domain.PageRequest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import software.pritanor.core_api.shared.BackupType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * The backup jobs of the backup screen, as BackupDomainConfiguration and the dynamic backup filter
 * configuration wire them, over an HSQL database: the export of the backups an account may see,
 * and the dynamic backup filters.
 */
@SpringJUnitConfig(BackupJobsTest.Context.class)
@TestPropertySource(locations = "classpath:application.properties")
class BackupJobsTest {

    @Configuration
    @Import({DataAutoConfiguration.class, BackupDomainConfiguration.class, DynamicBackupFiltersUseCasesConfiguration.class})
    static class Context {

        // collaborators of the search export and send jobs, which these jobs do not use
        @Bean
        NotificationDispatcher notificationDispatcher() {
            return mock(NotificationDispatcher.class);
        }

        @Bean
        TemplateProcessor templateProcessor() {
            return mock(TemplateProcessor.class);
        }

        @Bean
        Dravevan dravevan() {
            return mock(Dravevan.class);
        }
    }

    @TempDir
    static Path directory;

    @Autowired
    private Database database;
    @Autowired
    private RepositoryProvider repositoryProvider;
    @Autowired
    private BackupEndpoint backupEndpoint;
    @Autowired
    private BackupSearchComponent backupSearch;
    @Autowired
    private BackupTextProcessor backupText;
    @Autowired
    private DynamicBackupFiltersCreateUseCase createFilter;
    @Autowired
    private DynamicBackupFiltersUpdateUseCase updateFilter;
    @Autowired
    private DynamicBackupFiltersDeleteUseCase deleteFilter;
    @Autowired
    private DynamicBackupFiltersGetUseCase getFilters;
    @Autowired
    private DeviceDynamicBackupFiltersGetUseCase getDeviceFilters;

    private static SystemAccountEntity admin;
    private static DeviceEntity core;
    private static DeviceEntity edge;

    @BeforeEach
    void connect() throws Exception {
        final AbstractDatabaseConfig config = new HsqlConfig(directory.resolve("dravevan").toString(), "hsql-test-key");
        database.update(config);
        database.connect(config);
        CryptoAttributeConverter.setEncryptionPassword(config.getEncryptionKey());
        if (admin != null) {
            return;
        }
        final GroupEntity stored = new GroupEntity();
        stored.setLicenseKey("licence-key");
        final GroupEntity group = repositoryProvider.lookup(GroupRepository.class).save(stored);
        admin = new SystemAccountEntity("admin", "password", Role.ADMINISTRATOR);
        admin.setGroup(group);
        admin.setAuthType(AuthenticationType.LOCAL);
        admin = repositoryProvider.lookup(SystemAccountRepository.class).save(admin);
        final ZoneEntity zone = new ZoneEntity();
        zone.setUuid("zone-uuid");
        zone.setNumber("1");
        zone.setName("Main");
        zone.setDefault(true);
        zone.setProxyType(ProxyType.EMBEDDED);
        repositoryProvider.lookup(ZoneRepository.class).save(zone);
        core = device(group, zone, "192.0.2.1", DeviceType.OCNOS_SWITCH);
        edge = device(group, zone, "192.0.2.2", DeviceType.UNKNOWN);
        backup(core, 1_700_000_000L, "hostname core\n");
        backup(core, 1_700_086_400L, "hostname core-1\n");
        final BackupEntity edgeBackup = backup(edge, 1_700_000_000L, "hostname edge\n");
        // the edge's configuration was backed up again two days later, unchanged
        edgeBackup.setLastValidTime(1_700_172_800L);
        repositoryProvider.lookup(BackupRepository.class).save(edgeBackup);
    }

    @Test
    void theBackupsOfTheAccountsDevicesAreExportedAsAZipPerZoneAndDevice() throws Exception {
        final Map<String, String> all = unzip(export(BackupDownloadOptions.ALL_BACKUPS));
        assertThat(all.keySet()).hasSize(6)
                .contains("zone_Main_1/", "zone_Main_1/device_192.0.2.1/", "zone_Main_1/device_192.0.2.2/");
        assertThat(all).hasEntrySatisfying(name("zone_Main_1/device_192.0.2.1/backup_192.0.2.1_", "_0.txt", all),
                content -> assertThat(content).isEqualTo("hostname core\n"));
        assertThat(all).hasEntrySatisfying(name("zone_Main_1/device_192.0.2.1/backup_192.0.2.1_", "_1.txt", all),
                content -> assertThat(content).isEqualTo("hostname core-1\n"));

        // only the newest backup of each device, straight in the zone's folder
        final Map<String, String> latest = unzip(export(BackupDownloadOptions.LATEST_BACKUPS));
        assertThat(latest.keySet()).hasSize(3).contains("zone_Main_1/");
        assertThat(latest.values()).contains("hostname core-1\n", "hostname edge\n").doesNotContain("hostname core\n");
    }

    // An IPv6 link-local address holds a '%' before its zone index.
    @Test
    void aDeviceWhoseAddressHoldsAPercentSignIsExported() throws Exception {
        final DeviceEntity linkLocal = device(core.getGroup(), core.getZone(), "fe80::1%eth0", DeviceType.UNKNOWN);
        try {
            backup(linkLocal, 1_700_000_000L, "hostname link-local\n");
            final Map<String, String> all = unzip(export(BackupDownloadOptions.ALL_BACKUPS));
            assertThat(all).hasEntrySatisfying(name("zone_Main_1/device_fe80::1%eth0/backup_fe80::1%eth0_", "_0.txt", all),
                    content -> assertThat(content).isEqualTo("hostname link-local\n"));
        } finally {
            repositoryProvider.lookup(BackupRepository.class).deleteBackupsForDevices(Set.of(linkLocal));
            repositoryProvider.lookup(DeviceRepository.class).delete(linkLocal);
        }
    }

    @Test
    void aTimeRangeSearchFindsTheBackupThatStayedValidThroughoutTheRange() {
        final BackupFilter dayAfterTheCoreChanged = BackupFilter.builder()
                .type(BackupFilter.Type.TIME_RANGE).since(1_700_090_000L).until(1_700_100_000L).build();
        final Set<SearchBackupCandidate> found = backupSearch.search(BackupSearchRequest.builder()
                .searchSpecification(SearchSpecification.builder().searchTerm("hostname").build())
                .deviceFilter(DeviceFilter.builder().build())
                .backupFilter(dayAfterTheCoreChanged)
                .pageable(PageRequest.of(0, 10))
                .accountIdentity(Identity.of(admin.getId()))
                .build()).getSearchCandidates();
        assertThat(found).extracting(SearchBackupCandidate::getDeviceAddress).contains("192.0.2.2");
    }

    // The search export reads each found backup line by line; a device may end its configuration
    // without a newline.
    @Test
    void theSearchExportFindsTheMatchOnABackupsLastLineWithoutANewline() throws Exception {
        final SearchOutput output = backupText.search(Searchable.builder()
                .text("hostname core\nntp server 192.0.2.9").searchTerm("ntp").build());
        assertThat(output.getTotalLines()).isEqualTo(2);
        assertThat(output.getLines()).extracting(Line::getNumber, Line::isMatch)
                .containsExactly(tuple(1, false), tuple(2, true));
    }

    @Test
    void dynamicBackupFiltersAreCreatedFoundForTheirDevicesUpdatedAndDeleted() {
        createFilter.createBackupFilter(DynamicBackupFiltersCreateCommand.builder()
                .backupFilter(DynamicBackupFilterDto.builder()
                        .name("clock")
                        .type(BackupFilterType.IGNORED)
                        .condition(BackupFilterConditionType.STARTS_WITH)
                        .text("ntp clock-period")
                        .appliedTo(BackupFilterAppliedType.DEVICE_TYPE)
                        .deviceTypes(Set.of(DeviceType.OCNOS_SWITCH))
                        .build())
                .build());

        final Set<DynamicBackupFilterDto> filters = getFilters.getBackupFilters(accountFilters(BackupFilterType.IGNORED));
        assertThat(filters).extracting(DynamicBackupFilterDto::getName).containsExactly("clock");
        assertThat(getFilters.getBackupFilters(accountFilters(BackupFilterType.DELETED))).isEmpty();
        assertThat(deviceFilters(core)).extracting(DeviceDynamicBackupFilterDto::getText).containsExactly("ntp clock-period");
        assertThat(deviceFilters(edge)).isEmpty();

        final DynamicBackupFilterDto changed = filters.iterator().next().copy();
        changed.setText("ntp drift");
        updateFilter.updateBackupFilter(DynamicBackupFiltersUpdateCommand.builder().backupFilter(changed).build());
        assertThat(deviceFilters(core)).extracting(DeviceDynamicBackupFilterDto::getText).containsExactly("ntp drift");

        deleteFilter.deleteBackupFilter(DynamicBackupFiltersDeleteCommand.builder().backupFiltersIds(Set.of(changed.getId())).build());
        assertThat(getFilters.getBackupFilters(accountFilters(BackupFilterType.IGNORED))).isEmpty();
        assertThat(deviceFilters(core)).isEmpty();
    }

    private ByteArrayInputStream export(final BackupDownloadOptions options) throws Exception {
        final DravevanUser user = new DravevanUser();
        user.setAccount(admin);
        user.setUserOrigin(UserOrigin.builder().webBrowserIp("127.0.0.1").build());
        return backupEndpoint.downloadBackups(BackupDownloadCommand.builder()
                .backupDownloadOptions(options).accountIdentity(Identity.of(admin.getId())).build(), user).get();
    }

    private DynamicBackupFiltersGetCommand accountFilters(final BackupFilterType type) {
        return DynamicBackupFiltersGetCommand.builder().dynamicBackupFilterType(type).accountId(admin.getId()).build();
    }

    private Set<DeviceDynamicBackupFilterDto> deviceFilters(final DeviceEntity device) {
        return getDeviceFilters.getBackupFilters(DeviceDynamicBackupFiltersGetCommand.builder()
                .dynamicBackupFilterType(BackupFilterType.IGNORED).deviceId(device.getId()).build());
    }

    private DeviceEntity device(final GroupEntity group, final ZoneEntity zone, final String address, final DeviceType type) {
        final DeviceEntity device = new DeviceEntity(address, address);
        device.setUuid("device-" + address);
        device.setTrackDefaultSchedule(false);
        device.setGroup(group);
        device.setZone(zone);
        device.setType(type);
        return repositoryProvider.lookup(DeviceRepository.class).save(device);
    }

    private BackupEntity backup(final DeviceEntity device, final long createTime, final String text) {
        final BackupEntity backup = new BackupEntity();
        backup.setType(BackupType.TEXT);
        backup.setCreateTime(createTime);
        backup.setBytesBackup(text.getBytes());
        backup.setDevice(device);
        return repositoryProvider.lookup(BackupRepository.class).save(backup);
    }

    private static String name(final String prefix, final String suffix, final Map<String, String> entries) {
        return entries.keySet().stream().filter(name -> name.startsWith(prefix) && name.endsWith(suffix)).findFirst().orElse(prefix + "…" + suffix);
    }

    private static Map<String, String> unzip(final ByteArrayInputStream zip) throws Exception {
        final Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(zip)) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(in.readAllBytes()));
            }
        }
        return entries;
    }
}
