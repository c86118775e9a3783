package software.pritanor.dravevan.persistence.impl.querydsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.data.DataProperties;
import net.dravevan.data.database.config.DatabaseType;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.account.accounting.AccountingRepository;
import net.dravevan.data.repository.account.ldap.LDAPConfigRepository;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterRepository;
import net.dravevan.data.repository.connector.connector_config.ConnectorConfigRepository;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.connector.port.PortRepository;
import net.dravevan.data.repository.credentials.cli_password.CliModeChangePasswordRepository;
import net.dravevan.data.repository.credentials.device_credentials.DeviceCredentialRepository;
import net.dravevan.data.repository.device.device_connection.DeviceConnectionRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.push.history_job.PushHistoryJobRepository;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.job.scan.preset.ScanPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.accounting.AccountingRecordEntity;
import net.dravevan.data.schema.account.ldap.LDAPConfigEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.BackupFilterConditionType;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.CredentialsType;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceConnectionEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.Executor;
import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.PushHistoryJob;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.support.TransactionTemplate;

import software.pritanor.dravevan.persistence.impl.querydsl.backup.BackupMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.core_api.shared.BackupType;
import software.pritanor.core_api.shared.CliModeChangeAuthMethod;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.LDAPSecurity;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.account.SystemAccountDatabaseService;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfigDatabaseService;
import software.pritanor.dravevan.persistence.spi.backup.Backup;
import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredential;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredentialDatabaseService;
import software.pritanor.dravevan.persistence.spi.credentials.cli_password.CliModeChangePasswordDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.zone.Zone;
import software.pritanor.dravevan.persistence.spi.zone.ZoneDatabaseService;
import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * The persistence services as PersistenceQueryDslAutoConfiguration registers them, over the
 * net.dravevan.data repositories on an in-memory HSQL database whose schema Hibernate creates
 * from the entities.
 */
@SpringJUnitConfig(PersistenceDatabaseServicesTest.HsqlPersistence.class)
class PersistenceDatabaseServicesTest {

    @Autowired
    private SystemAccountDatabaseService accountService;
    @Autowired
    private ZoneDatabaseService zoneService;
    @Autowired
    private DeviceCredentialDatabaseService credentialService;
    @Autowired
    private CliModeChangePasswordDatabaseService cliPasswordService;
    @Autowired
    private LDAPConfigDatabaseService ldapConfigService;
    @Autowired
    private BackupDatabaseService backupService;
    @Autowired
    private BackupMapper backupMapper;
    @Autowired
    private DeviceDatabaseService deviceService;
    @Autowired
    private DeviceMapper deviceMapper;

    @Autowired
    private GroupRepository groupRepository;
    @Autowired
    private SystemAccountRepository accountRepository;
    @Autowired
    private AccountingRepository accountingRepository;
    @Autowired
    private ZoneRepository zoneRepository;
    @Autowired
    private TagRepository tagRepository;
    @Autowired
    private DeviceCredentialRepository credentialRepository;
    @Autowired
    private CliModeChangePasswordRepository cliPasswordRepository;
    @Autowired
    private DeviceConnectionRepository connectionRepository;
    @Autowired
    private PortRepository portRepository;
    @Autowired
    private ConnectorConfigRepository connectorRepository;
    @Autowired
    private ConnectorConfigGroupRepository connectorGroupRepository;
    @Autowired
    private LDAPConfigRepository ldapConfigRepository;
    @Autowired
    private DeviceRepository deviceRepository;
    @Autowired
    private BackupRepository backupRepository;
    @Autowired
    private DynamicBackupFilterRepository backupFilterRepository;
    @Autowired
    private ScanPresetRepository scanPresetRepository;
    @Autowired
    private ScheduleRepository scheduleRepository;
    @Autowired
    private PushHistoryJobRepository pushHistoryRepository;
    @Autowired
    private PushPresetRepository presetRepository;
    @Autowired
    private PushOutputGroupRepository outputGroupRepository;
    @Autowired
    private PlatformTransactionManager transactionManager;
    @Autowired
    private ApplicationEventPublisher eventPublisher;

    @BeforeAll
    static void setDatabaseKey() {
        CryptoAttributeConverter.setEncryptionPassword("persistence-test-key");
    }

    // What Database.connect announces, so the repositories pick their HSQL queries.
    @BeforeEach
    void announceHsqlDatabase() {
        eventPublisher.publishEvent(new DatabaseChangedEvent(this, DatabaseType.HSQL));
    }

    @Test
    void accountIsFoundAndItsPasswordMigrated() {
        final GroupEntity group = savedGroup();
        final SystemAccountEntity stored = new SystemAccountEntity("admin", "bcrypt hash", Role.ADMINISTRATOR);
        stored.setAuthType(AuthenticationType.LOCAL);
        stored.setPasswordLength("8");
        stored.setPasswordMigrated(false);
        stored.setGroup(group);
        final Long id = accountRepository.save(stored).getId();

        final SystemAccount account = accountService.findByUsername("admin").getData();
        assertEquals(id, account.getId());
        assertEquals("bcrypt hash", account.getPassword());
        assertEquals("8", account.getPasswordLength());
        assertEquals(Role.ADMINISTRATOR, account.getRole());
        assertEquals(AuthenticationType.LOCAL, account.getAuthType());
        assertFalse(account.isPasswordMigrated());
        assertEquals(group.getId(), account.getGroup().getId());
        assertEquals("admin", accountService.findByIdentity(Identity.of(id)).getData().getUsername());

        assertTrue(accountService.migratePassword(Identity.of(id), "argon2 hash").isSuccessful());

        final SystemAccount migrated = accountService.findByUsername("admin").getData();
        assertEquals("argon2 hash", migrated.getPassword());
        assertTrue(migrated.isPasswordMigrated());
    }

    @Test
    void unknownAccountIsReportedByEachLookup() {
        assertTrue(accountService.findByIdentity(Identity.of(-1L)).isFailure());
        final OperationResult<SystemAccount> byName = accountService.findByUsername("nobody");
        assertTrue(byName.isSuccessful());
        assertNull(byName.getData());
        assertTrue(accountService.migratePassword(Identity.of(-1L), "argon2 hash").isFailure());
    }

    @Test
    void zoneIsFoundAndTaggedAndUntagged() {
        final ZoneEntity stored = new ZoneEntity();
        stored.setUuid("zone-uuid");
        stored.setNumber("7");
        stored.setName("Branch");
        stored.setDefault(true);
        stored.setDescription("branch office");
        final Long zoneId = zoneRepository.save(stored).getId();
        final TagEntity tag = new TagEntity();
        tag.setName("core");
        final Long tagId = tagRepository.save(tag).getId();

        final List<Zone> zones = zoneService.findAllByIdentityIn(List.of(Identity.of(zoneId))).getData().getContent();
        assertEquals(1, zones.size());
        assertEquals("Branch", zones.get(0).getName());
        assertEquals("7", zones.get(0).getNumber());
        assertTrue(zones.get(0).isPrimary());
        assertTrue(zoneService.findAllByIdentityIn(List.of()).getData().isEmpty());

        assertTrue(zoneService.tag(Identity.of(zoneId), List.of(Identity.of(tagId))).isSuccessful());
        assertEquals(1, zoneTagCount(zoneId));

        assertTrue(zoneService.unTag(Identity.of(zoneId), List.of(Identity.of(tagId))).isSuccessful());
        assertEquals(0, zoneTagCount(zoneId));
    }

    // A zone's tag count counts a tag once, also when the tag is on other zones too.
    @Test
    void zoneTagCountCountsATagOfTwoZonesOnce() {
        final List<Long> zoneIds = new ArrayList<>();
        for (final String number : List.of("11", "12")) {
            final ZoneEntity zone = new ZoneEntity();
            zone.setUuid("tag-count-zone-" + number);
            zone.setNumber(number);
            zone.setName("Site " + number);
            zoneIds.add(zoneRepository.save(zone).getId());
        }
        final TagEntity tag = new TagEntity();
        tag.setName("shared");
        final Long tagId = tagRepository.save(tag).getId();
        zoneIds.forEach(zoneId -> assertTrue(zoneService.tag(Identity.of(zoneId), List.of(Identity.of(tagId))).isSuccessful()));

        assertEquals(1L, tagRepository.countByZonesIn(List.of(Identity.of(zoneIds.get(0)))));
    }

    @Test
    void credentialIsFoundAndDeleted() {
        final DeviceCredentialEntity stored = new DeviceCredentialEntity();
        stored.setType(CredentialsType.USERNAME_PASSWORD);
        stored.setUsername("netops");
        stored.setPassword("secret");
        stored.setDescription("lab switches");
        final Long id = credentialRepository.save(stored).getId();
        final List<Identity> identities = List.of(Identity.of(id));

        final List<DeviceCredential> credentials = credentialService.findAllByIdentityIn(identities).getData().getContent();
        assertEquals(1, credentials.size());
        assertEquals("netops", credentials.get(0).getUsername());
        assertEquals("secret", credentials.get(0).getPassword());
        assertEquals(CredentialsType.USERNAME_PASSWORD, credentials.get(0).getType());

        assertEquals(1L, credentialService.deleteAllByIdentityIn(identities).getData());
        assertTrue(credentialService.findAllByIdentityIn(identities).getData().isEmpty());
        assertEquals(0L, credentialService.deleteAllByIdentityIn(List.of()).getData());
    }

    // The credentials screen reads the credentials page by page, unsorted or sorted by a count.
    @Test
    void credentialsAreReadOnePageAtATime() {
        for (final String username : List.of("alpha", "bravo", "charlie")) {
            final DeviceCredentialEntity stored = new DeviceCredentialEntity();
            stored.setType(CredentialsType.USERNAME_PASSWORD);
            stored.setUsername(username);
            stored.setPassword("secret");
            credentialRepository.save(stored);
        }

        assertEquals(2, credentialRepository.pageDeviceCredentials(PageRequest.of(0, 2)).size());
        assertEquals(2, credentialRepository.pageDeviceCredentials(PageRequest.of(0, 2, Sort.by("usedByCount", "username"))).size());
    }

    // The system access history screen reads the sessions page by page.
    @Test
    void accountingRecordsAreReadOnePageAtATime() {
        for (final String session : List.of("s1", "s2", "s3")) {
            final AccountingRecordEntity stored = new AccountingRecordEntity();
            stored.setUsername("admin");
            stored.setSessionId(session);
            stored.setSessionStart(1L);
            stored.setAuthenticatedBy(AuthenticationType.LOCAL);
            accountingRepository.save(stored);
        }

        assertEquals(2, accountingRepository.pageAccountingRecords(PageRequest.of(0, 2)).size());
    }

    // The connector groups screen reads the groups page by page.
    @Test
    void connectorGroupsAreReadOnePageAtATime() {
        final GroupEntity group = savedGroup();
        final SystemAccountEntity account = new SystemAccountEntity("connector viewer", "hash", Role.ADMINISTRATOR);
        account.setAuthType(AuthenticationType.LOCAL);
        account.setGroup(group);
        accountRepository.save(account);
        for (final String name : List.of("north", "south", "west")) {
            final TagEntity tag = new TagEntity();
            tag.setName(name + " tag");
            final ConnectorConfigGroupEntity connectors = new ConnectorConfigGroupEntity();
            connectors.setName(name);
            connectors.setDescription(name + " site");
            connectors.setTag(tagRepository.save(tag));
            connectorGroupRepository.save(connectors);
        }

        assertEquals(2, connectorGroupRepository.pageAll(PageRequest.of(0, 2), account).getContent().size());
    }

    // The REST API lists the schedules page by page.
    @Test
    void schedulesAreReadOnePageAtATime() {
        final GroupEntity group = savedGroup();
        for (final String name : List.of("Daily", "Weekly")) {
            final ScheduleEntity schedule = new ScheduleEntity("0 0 3 * * ?", name);
            schedule.setGroup(group);
            scheduleRepository.save(schedule);
        }

        assertEquals(1, scheduleRepository.findAll(PageRequest.of(0, 1)).getContent().size());
    }

    // The schedule screen's search matches a schedule's name or the number of devices using it.
    @Test
    void schedulesAreSearchedByNameOrDeviceCount() {
        final GroupEntity group = savedGroup();
        for (final String name : List.of("Nightly", "Hourly")) {
            final ScheduleEntity schedule = new ScheduleEntity("0 0 " + name.length() + " * * ?", name);
            schedule.setGroup(group);
            scheduleRepository.save(schedule);
        }

        final Function<String, List<String>> search = text -> scheduleRepository
                .pageAndSearchSchedules(DbUtils.toSearchString(text), PageRequest.of(0, 10)).stream()
                .map(ScheduleEntity::getName).collect(Collectors.toList());
        assertEquals(List.of("Nightly"), search.apply("night"));
        assertTrue(search.apply("0").containsAll(List.of("Nightly", "Hourly")));
        assertEquals(0, scheduleRepository.count(DbUtils.toSearchString("devices")));
    }

    // Deleting a CLI mode change password drops only the device connections that use it.
    @Test
    void cliPasswordDeletionKeepsTheConnectionsOfOtherPasswords() {
        final GroupEntity group = savedGroup();
        final DeviceEntity storedDevice = savedDevice(group, "lab", "2", "192.0.2.20");
        final DeviceCredentialEntity credential = new DeviceCredentialEntity();
        credential.setType(CredentialsType.USERNAME_PASSWORD);
        credential.setUsername("lab");
        credential.setPassword("secret");
        final DeviceCredentialEntity storedCredential = credentialRepository.save(credential);
        final ConnectorConfigEntity storedSsh = savedSshConnector("lab");
        final PortEntity port = portRepository.save(new PortEntity(22));
        final CliModeChangePasswordEntity deleted = cliPasswordRepository.save(new CliModeChangePasswordEntity(null, null, null, "enable-old", false, null));
        final CliModeChangePasswordEntity kept = cliPasswordRepository.save(new CliModeChangePasswordEntity(null, null, null, "enable-new", false, null));
        for (final CliModeChangePasswordEntity password : List.of(deleted, kept)) {
            final DeviceConnectionEntity connection = new DeviceConnectionEntity();
            connection.setGroup(group);
            connection.setDevice(storedDevice);
            connection.setDeviceCredential(storedCredential);
            connection.setConnectorConfig(storedSsh);
            connection.setPort(port);
            connection.setEnableModeChangeAuthMethod(CliModeChangeAuthMethod.MODE_CHANGE_PASSWORD);
            connection.setEnablePassword(password);
            connectionRepository.save(connection);
        }

        assertTrue(cliPasswordService.processAffectedDevicesByCliModeChangePasswordsDeletion(List.of(Identity.of(deleted.getId())), null).isSuccess());

        assertEquals(1, connectionRepository.count());
    }

    // Deleting a device credential drops only the connections that use it, and keeps the device's
    // binding to another credential.
    @Test
    void credentialDeletionKeepsTheConnectionsAndBindingOfOtherCredentials() {
        final GroupEntity group = savedGroup();
        final ZoneEntity zone = new ZoneEntity();
        zone.setUuid("credential-zone-uuid");
        zone.setNumber("3");
        zone.setName("Edge");
        final List<DeviceCredentialEntity> credentials = new ArrayList<>();
        for (final String username : List.of("old", "new")) {
            final DeviceCredentialEntity credential = new DeviceCredentialEntity();
            credential.setType(CredentialsType.USERNAME_PASSWORD);
            credential.setUsername(username);
            credential.setPassword("secret");
            credentials.add(credentialRepository.save(credential));
        }
        final DeviceEntity device = new DeviceEntity("192.0.2.30", "edge router");
        device.setUuid("credential-device-uuid");
        device.setTrackDefaultSchedule(false);
        device.setGroup(group);
        device.setZone(zoneRepository.save(zone));
        device.setBoundDeviceCredential(credentials.get(1));
        final DeviceEntity storedDevice = deviceRepository.save(device);
        final ConnectorConfigGroupEntity connectors = new ConnectorConfigGroupEntity();
        connectors.setName("edge connectors");
        final ConnectorConfigEntity ssh = new ConnectorConfigEntity();
        ssh.setType(ConnectorType.SSH);
        ssh.setEnabled(true);
        connectorGroupRepository.save(connectors).addConnector(ssh);
        final ConnectorConfigEntity storedSsh = connectorRepository.save(ssh);
        final PortEntity port = portRepository.save(new PortEntity(22));
        final List<DeviceConnectionEntity> connections = new ArrayList<>();
        for (final DeviceCredentialEntity credential : credentials) {
            final DeviceConnectionEntity connection = new DeviceConnectionEntity();
            connection.setGroup(group);
            connection.setDevice(storedDevice);
            connection.setDeviceCredential(credential);
            connection.setConnectorConfig(storedSsh);
            connection.setPort(port);
            connections.add(connectionRepository.save(connection));
        }
        final long count = connectionRepository.count();

        assertTrue(credentialService.processAffectedDevicesByDeviceCredentialsDeletion(List.of(Identity.of(credentials.get(0).getId())), null).isSuccess());

        assertEquals(count - 1, connectionRepository.count());
        assertEquals(credentials.get(1).getId(), new TransactionTemplate(transactionManager).execute(status ->
                deviceRepository.findDevice(storedDevice.getId()).getBoundDeviceCredential().getId()));
        connectionRepository.delete(connections.get(1));
    }

    // The push history screen reads the push jobs page by page.
    @Test
    void pushHistoryIsReadOnePageAtATime() {
        for (final String name : List.of("vlan push", "ntp push", "acl push")) {
            final PushHistoryJob job = new PushHistoryJob();
            job.setName(name);
            job.setCanceled(false);
            job.setResult("Group: all | Devices: 1\n");
            job.setExecutor(new Executor("admin", null));
            pushHistoryRepository.save(job);
        }

        assertEquals(2, pushHistoryRepository.pagePushJobs(PageRequest.of(0, 2)).size());
    }

    // The push result screen searches a preset's output groups one page at a time.
    @Test
    void outputGroupSearchFillsOnePageAtMost() {
        final GroupEntity group = savedGroup();
        final PushPresetEntity preset = new PushPresetEntity(group, "edge push", null, "show version", false, false, false, null);
        preset.setUuid("output-group-preset-uuid");
        preset.setStartTime(0L);
        final Long presetId = presetRepository.save(preset).getId();
        for (final String address : List.of("192.0.2.31", "192.0.2.32")) {
            final PushOutputGroupEntity outputGroup = new PushOutputGroupEntity();
            outputGroup.setName("edge " + address);
            outputGroup.setPushPreset(preset);
            final OutputGroupDeviceEntity device = new OutputGroupDeviceEntity();
            device.setAddress(address);
            device.setZoneNumber("1");
            outputGroup.addOutputGroupDevice(device);
            outputGroupRepository.save(outputGroup);
        }

        assertEquals(1, outputGroupRepository.doGetOutputGroupsUsingInMemoryFiltering(presetId, 1L, PageRequest.of(0, 1), "edge").size());
    }

    @Test
    void ldapConfigIsUpdatedInPlace() {
        final LDAPConfigEntity stored = new LDAPConfigEntity();
        stored.setServerAddress("127.0.0.1");
        stored.setPort(389);
        ldapConfigRepository.save(stored);

        final LDAPConfig config = ldapConfigService.findFirstByOrderByCreateTimeAsc().getData();
        assertEquals(LDAPSecurity.NONE, config.getSecurity());

        final LDAPConfig updated = ldapConfigService.update(config.toBuilder()
                .enabled(true)
                .port(636)
                .security(LDAPSecurity.LDAPS)
                .accessPassword("bind secret")
                .build()).getData();

        assertEquals(config.getId(), updated.getId());
        assertEquals(1, ldapConfigRepository.count());
        final LDAPConfig found = ldapConfigService.findFirstByOrderByCreateTimeAsc().getData();
        assertTrue(found.getEnabled());
        assertEquals(636, found.getPort());
        assertEquals(LDAPSecurity.LDAPS, found.getSecurity());
        assertEquals("bind secret", found.getAccessPassword());
    }

    // The backup send job reads the backups with their device and maps them back to entities.
    @Test
    void backupIsFoundWithItsDeviceAndMappedBack() {
        final GroupEntity group = savedGroup();
        final ZoneEntity zone = new ZoneEntity();
        zone.setUuid("backup-zone-uuid");
        zone.setNumber("1");
        zone.setName("Main");
        final DeviceEntity device = new DeviceEntity("192.0.2.10", "core switch");
        device.setUuid("device-uuid");
        device.setTrackDefaultSchedule(false);
        device.setGroup(group);
        device.setZone(zoneRepository.save(zone));
        final BackupEntity stored = new BackupEntity();
        stored.setType(BackupType.TEXT);
        stored.setBytesBackup("hostname core\n".getBytes());
        stored.setDevice(deviceRepository.save(device));
        final Long id = backupRepository.save(stored).getId();

        final List<Backup> backups = backupService.findAllByIdentityInAndFetchDevice(List.of(Identity.of(id))).getData().getContent();
        assertEquals(1, backups.size());
        assertEquals("hostname core\n", new String(backups.get(0).getBytesBackup()));
        assertEquals("192.0.2.10", backups.get(0).getDevice().getAddress());
        assertEquals(zone.getId(), backups.get(0).getDevice().getZone().getId());

        final BackupEntity entity = backupMapper.toEntity(backups.get(0));
        assertEquals(id, entity.getId());
        assertEquals("core switch", entity.getDevice().getDescription());
        assertEquals(group.getId(), entity.getDevice().getGroup().getId());
    }

    // The backup job reads the devices with their connections and maps them back to entities.
    @Test
    void deviceIsFoundWithConnectionsThatKeepTheirDeviceAndGroup() {
        final GroupEntity group = savedGroup();
        final DeviceEntity storedDevice = savedDevice(group, "branch", "4", "192.0.2.40");
        final DeviceCredentialEntity credential = new DeviceCredentialEntity();
        credential.setType(CredentialsType.USERNAME_PASSWORD);
        credential.setUsername("branch");
        credential.setPassword("secret");
        final DeviceConnectionEntity connection = new DeviceConnectionEntity();
        connection.setGroup(group);
        connection.setDevice(storedDevice);
        connection.setDeviceCredential(credentialRepository.save(credential));
        connection.setConnectorConfig(savedSshConnector("branch"));
        connection.setPort(portRepository.save(new PortEntity(22)));
        connectionRepository.save(connection);

        final Device found = deviceService.findAllByIdentityInAndFetchDcAndZoneAndProxyData(List.of(Identity.of(storedDevice.getId()))).getData().getContent().get(0);
        final DeviceConnectionEntity mapped = deviceMapper.toEntity(found).getDeviceConnections().get(0);
        connectionRepository.delete(connection);
        assertEquals(storedDevice.getId(), mapped.getDevice().getId());
        assertEquals(group.getId(), mapped.getGroup().getId());
    }

    // The network scan screen saves a preset read earlier whose only change is its subnets.
    @Test
    void scanPresetWithOnlyItsSubnetsChangedIsStored() {
        final GroupEntity group = savedGroup();
        final ScanPreset preset = new ScanPreset();
        preset.setGroup(group);
        preset.setName("lab");
        preset.setSubnets(Set.of("192.0.2.0/24"));
        scanPresetRepository.save(preset);

        preset.setSubnets(Set.of("198.51.100.0/24"));
        scanPresetRepository.save(preset);

        assertEquals(Set.of("198.51.100.0/24"), scanPresetRepository.findById(preset.getId()).getSubnets());
    }

    // The backup filters of several tags are read page by page; a filter on two of them is one filter.
    @Test
    void backupFiltersOfSeveralTagsAreReadOnePageAtATime() {
        final Set<TagEntity> tags = new HashSet<>();
        for (final String name : List.of("filter north", "filter south")) {
            final TagEntity tag = new TagEntity();
            tag.setName(name);
            tags.add(tagRepository.save(tag));
        }
        final DynamicBackupFilterEntity filter = new DynamicBackupFilterEntity();
        filter.setName("clock");
        filter.setType(BackupFilterType.IGNORED);
        filter.setConditionType(BackupFilterConditionType.STARTS_WITH);
        filter.setText("ntp clock-period");
        filter.setAppliedToType(BackupFilterAppliedType.TAG);
        filter.setTags(tags);
        backupFilterRepository.save(filter);

        final Page<DynamicBackupFilterEntity> page = backupFilterRepository.findAllByTagIdentityIn(
                tags.stream().map(tag -> Identity.of(tag.getId())).collect(Collectors.toList()), PageRequest.of(0, 1));
        assertEquals(1, page.getContent().size());
        assertEquals(1L, page.getTotalElements());
    }

    private GroupEntity savedGroup() {
        final GroupEntity group = new GroupEntity();
        group.setLicenseKey("group key");
        return groupRepository.save(group);
    }

    private DeviceEntity savedDevice(final GroupEntity group, final String name, final String zoneNumber, final String address) {
        final ZoneEntity zone = new ZoneEntity();
        zone.setUuid(name + "-zone-uuid");
        zone.setNumber(zoneNumber);
        zone.setName(name);
        final DeviceEntity device = new DeviceEntity(address, name + " device");
        device.setUuid(name + "-device-uuid");
        device.setTrackDefaultSchedule(false);
        device.setGroup(group);
        device.setZone(zoneRepository.save(zone));
        return deviceRepository.save(device);
    }

    private ConnectorConfigEntity savedSshConnector(final String name) {
        final ConnectorConfigGroupEntity connectors = new ConnectorConfigGroupEntity();
        connectors.setName(name + " connectors");
        final ConnectorConfigEntity ssh = new ConnectorConfigEntity();
        ssh.setType(ConnectorType.SSH);
        ssh.setEnabled(true);
        connectorGroupRepository.save(connectors).addConnector(ssh);
        return connectorRepository.save(ssh);
    }

    private int zoneTagCount(final Long zoneId) {
        return new TransactionTemplate(transactionManager).execute(status ->
                zoneRepository.findByIdentityIn(List.of(Identity.of(zoneId))).getContent().get(0).getTags().size());
    }

    @Configuration
    @EnableTransactionManagement
    @EnableJpaRepositories(basePackages = "net.dravevan.data.repository", considerNestedRepositories = true)
    @ComponentScan("net.dravevan.data.repository")
    @EnableConfigurationProperties(DataProperties.class)
    @PropertySource("classpath:data.properties")
    @Import(PersistenceQueryDslAutoConfiguration.class)
    static class HsqlPersistence {

        @Bean
        DataSource dataSource() {
            return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.HSQL).generateUniqueName(true).build();
        }

        @Bean
        LocalContainerEntityManagerFactoryBean entityManagerFactory(final DataSource dataSource) {
            final Properties properties = new Properties();
            properties.setProperty("hibernate.hbm2ddl.auto", "create-drop");
            final LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
            factory.setDataSource(dataSource);
            factory.setPackagesToScan("net.dravevan.data.schema");
            factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
            factory.setJpaProperties(properties);
            return factory;
        }

        @Bean
        JpaTransactionManager transactionManager(final EntityManagerFactory entityManagerFactory) {
            return new JpaTransactionManager(entityManagerFactory);
        }
    }
}
