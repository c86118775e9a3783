package net.dravevan.system.bootstrap.boot;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dravevan.business.file.DefaultDravevanConfigFile;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.business.file.cfg.DravevanConfigProperties;
import net.dravevan.business.file.cfg.FileConfiguration;
import net.dravevan.data.DataAutoConfiguration;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.update.patches_usage.PatchesUsageRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.PatchesApplied;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.boot.event.AbstractBootEvent;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.boot.event.BootStepFailedEvent;
import net.dravevan.system.bootstrap.boot.event.BootStepSucceedEvent;
import net.dravevan.system.bootstrap.boot.patch.BackupsTrailingWhitespacePatch;
import net.dravevan.system.bootstrap.boot.patch.DataPatcher;
import net.dravevan.system.bootstrap.boot.step.ConfigFileAccessibilityBootStep;
import net.dravevan.system.bootstrap.boot.step.DatabaseConfigValidationBootStep;
import net.dravevan.system.bootstrap.boot.step.DatabaseConnectionCheckBootStep;
import net.dravevan.system.bootstrap.boot.step.DatabaseUpdateBootStep;
import net.dravevan.system.bootstrap.boot.step.EncryptionKeyValidationBootStep;
import net.dravevan.system.bootstrap.boot.step.LoggingPathAccessibilityBootStep;
import net.dravevan.unsorted.ErrorCode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import software.pritanor.config.ConfigFileProperties;
import software.pritanor.core_api.shared.BackupType;
import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * The boot chain, built in the order BootConfiguration builds it, runs its steps one after the
 * other and hands over to the setup wizard when there is no database to use.
 */
@SpringJUnitConfig({DataAutoConfiguration.class, BootTest.BootEvents.class})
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
class BootTest {

    @TempDir
    Path directory;

    @Autowired
    private ApplicationContext appContext;

    @Autowired
    private Database database;

    @Autowired
    private RepositoryProvider repositoryProvider;

    @Autowired
    private BootEvents events;

    private final List<AbstractStep> started = new CopyOnWriteArrayList<>();

    private ConfigFileProperties configFileProperties;

    private DravevanConfigFile configFile;

    private List<AbstractStep> steps;

    private Boot boot;

    @BeforeEach
    void buildTheChain() {
        events.received.clear();

        final DravevanConfigProperties properties = new DravevanConfigProperties();
        properties.setPath(directory.resolve("dravevan.properties").toString());
        final FileConfiguration.CommonConfigConfiguration files = new FileConfiguration.CommonConfigConfiguration();
        configFileProperties = files.configFileProperties(files.factory(properties));
        configFile = DefaultDravevanConfigFile.builder().configFileProperties(configFileProperties).build();

        steps = List.of(
                new ConfigFileAccessibilityBootStep(configFile),
                new LoggingPathAccessibilityBootStep(appContext),
                new DatabaseConfigValidationBootStep(configFile),
                new DatabaseConnectionCheckBootStep(database),
                new DatabaseUpdateBootStep(database),
                new EncryptionKeyValidationBootStep(database, repositoryProvider.lookup(GroupRepository.class)));

        boot = new Boot(appContext, List.of(started::add));
        steps.forEach(boot::addStep);
        boot.init();
    }

    @Test
    void handsToTheWizardRightAfterReadingAConfigFileWithoutDatabase() {
        boot.boot();

        assertThat(started).containsExactlyElementsOf(steps.subList(0, 3));
        assertThat(events.received).hasSize(3);
        assertThat(events.received.subList(0, 2)).allMatch(BootStepSucceedEvent.class::isInstance);
        assertThat(((BootFinishEvent) events.received.get(2)).isWizardRequired()).isTrue();
        assertThat(boot.getState()).isEqualTo(BootState.FINISHED);
        assertThat(boot.isWizardRequired()).isTrue();
    }

    @Test
    void preparesTheConfiguredDatabaseAndHandsToTheWizardWhileItHoldsNoData() throws Exception {
        configFile.init();
        configFile.saveDatabaseConfig(new HsqlConfig(directory.resolve("db").resolve("dravevan").toString(), "boot-test-key"));

        boot.boot();

        assertThat(started).containsExactlyElementsOf(steps);
        assertThat(events.received.get(events.received.size() - 1)).isInstanceOf(BootFinishEvent.class);
        assertThat(boot.isWizardRequired()).isTrue();
        assertThat(repositoryProvider.lookup(GroupRepository.class).count()).isZero();
    }

    @Test
    void stopsAtTheFailedStepWithItsErrorCode() throws Exception {
        configFile.init();
        configFile.saveDatabaseConfig(new HsqlConfig(directory.resolve("db").resolve("dravevan").toString(), "boot-test-key"));
        // a database type the program does not know
        configFileProperties.save("database.type", "ORACLE");

        boot.boot();

        assertThat(started).containsExactlyElementsOf(steps.subList(0, 3));
        assertThat(events.received.get(events.received.size() - 1)).isInstanceOf(BootStepFailedEvent.class);
        assertThat(boot.getState()).isEqualTo(BootState.ERROR);
        assertThat(boot.getCurrent()).isSameAs(steps.get(2));
        assertThat(boot.getCurrent().getErrorCode()).isEqualTo(ErrorCode.PROP_FILE_DB_TYPE_UNKNOWN);
        assertThat(boot.isWizardRequired()).isFalse();
    }

    @Test
    void theTrailingWhitespacePatchKeepsTheBytesOfABackupThatIsNotUtf8() throws Exception {
        configFile.init();
        configFile.saveDatabaseConfig(new HsqlConfig(directory.resolve("db").resolve("dravevan").toString(), "boot-test-key"));
        boot.boot();
        CryptoAttributeConverter.setEncryptionPassword("boot-test-key");

        // a database of an older version: one group, whose backups the patch has not yet trimmed
        final GroupEntity newGroup = new GroupEntity();
        newGroup.setLicenseKey("licence-key");
        final GroupEntity group = repositoryProvider.lookup(GroupRepository.class).save(newGroup);
        final PatchesApplied patchesApplied = new PatchesApplied();
        patchesApplied.setGroup(group);
        repositoryProvider.lookup(PatchesUsageRepository.class).save(patchesApplied);
        final ZoneEntity zone = new ZoneEntity();
        zone.setUuid(UUID.randomUUID().toString());
        zone.setNumber("1");
        zone.setName("Default");
        zone.setDefault(true);
        zone.setProxyType(ProxyType.EMBEDDED);
        repositoryProvider.lookup(ZoneRepository.class).save(zone);
        final DeviceEntity device = new DeviceEntity("10.0.0.1", "latin-1 banner");
        device.setUuid(UUID.randomUUID().toString());
        device.setTrackDefaultSchedule(false);
        device.setGroup(group);
        device.setZone(zone);
        repositoryProvider.lookup(DeviceRepository.class).save(device);
        // a banner written in ISO-8859-1 by the device
        final BackupEntity backup = new BackupEntity();
        backup.setDevice(device);
        backup.setType(BackupType.TEXT);
        backup.setBytesBackup("banner motd Caf\u00e9  \nhostname core\n".getBytes(StandardCharsets.ISO_8859_1));
        repositoryProvider.lookup(BackupRepository.class).save(backup);

        new DataPatcher(repositoryProvider.lookup(GroupRepository.class), List.of(new BackupsTrailingWhitespacePatch(
                repositoryProvider.lookup(PatchesUsageRepository.class),
                repositoryProvider.lookup(DeviceRepository.class),
                repositoryProvider.lookup(BackupRepository.class)))).patch();

        assertThat(repositoryProvider.lookup(BackupRepository.class).findByDevice(device).get(0).getBytesBackup())
                .isEqualTo("banner motd Caf\u00e9\nhostname core\n".getBytes(StandardCharsets.ISO_8859_1));
    }

    static class BootEvents {

        private final List<AbstractBootEvent> received = new CopyOnWriteArrayList<>();

        @EventListener
        void on(final AbstractBootEvent event) {
            received.add(event);
        }
    }
}
