package net.dravevan.data.database;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.UUID;

import net.dravevan.business.core.specific.operation.DeviceHistoryJobProducer;
import net.dravevan.data.DataAutoConfiguration;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.repository.notification.slack_config.SlackConfigRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.notification.SlackConfigEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.support.TransactionTemplate;

import software.pritanor.core_api.shared.BackupType;
import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * Creates the schema of one database type with its Liquibase changelog, connects to it with
 * Hibernate validating the tables against the entities, then saves and reads a device with its
 * backup and history job through the repositories.
 */
@SpringJUnitConfig(DataAutoConfiguration.class)
@TestPropertySource(properties = {
        "dravevan.server.database.ddl-auto=validate",
        "dravevan.server.database.show-sql=false",
        "dravevan.server.database.format-sql=false",
        "dravevan.server.database.use-sql-comments=false",
        "dravevan.server.database.generate-statistics=false",
        "dravevan.server.database.ignore-explicit-for-joined-discriminator=true",
        "dravevan.server.database.pool-min-idle=1",
        "dravevan.server.database.pool-max-size=4",
        "dravevan.server.database.cache-prep-stmts=true",
        "dravevan.server.database.prep-stmt-cache-size=250",
        "dravevan.server.database.prep-stmt-cache-sql-limit=2048",
        "dravevan.server.database.connection-timeout=10000",
        "dravevan.server.database.validation-timeout=5000",
        "dravevan.server.database.initialization-fail-timeout=1",
        "dravevan.server.database.idle-timeout=600000",
        "dravevan.server.database.max-lifetime=1800000"})
abstract class AbstractDatabaseSchemaTest {

    @Autowired
    private Database database;

    @Autowired
    private RepositoryProvider repositoryProvider;

    @Autowired
    private JpaTransactionManager transactionManager;

    abstract AbstractDatabaseConfig databaseConfig();

    static String env(String name, String defaultValue) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    @BeforeEach
    void updateAndConnect() throws DatabaseException {
        AbstractDatabaseConfig config = databaseConfig();
        database.update(config);
        database.connect(config);
        CryptoAttributeConverter.setEncryptionPassword(config.getEncryptionKey());
    }

    @Test
    void createsTheSchemaAndKeepsADeviceWithItsBackupAndHistoryJob() {
        GroupEntity group = new GroupEntity();
        group.setLicenseKey("licence-key");
        group = repositoryProvider.lookup(GroupRepository.class).save(group);

        ZoneEntity zone = new ZoneEntity();
        zone.setUuid(UUID.randomUUID().toString());
        zone.setNumber("1");
        zone.setName("Zone " + zone.getUuid().substring(0, 8));
        zone.setProxyType(ProxyType.EMBEDDED);
        zone = repositoryProvider.lookup(ZoneRepository.class).save(zone);

        DeviceEntity device = new DeviceEntity("192.0.2.10", "core switch");
        device.setUuid(UUID.randomUUID().toString());
        device.setTrackDefaultSchedule(false);
        device.setGroup(group);
        device.setZone(zone);
        device = repositoryProvider.lookup(DeviceRepository.class).save(device);

        BackupEntity backup = new BackupEntity();
        backup.setType(BackupType.TEXT);
        backup.setBytesBackup("hostname core\n".getBytes());
        backup.setDevice(device);
        repositoryProvider.lookup(BackupRepository.class).save(backup);

        // a failed discovery's log lists every stage of each connector
        String errorLog = "Error: Device login failed\r\n" + "  TELNET: AUTHENTICATION_FAILED\r\n".repeat(20);
        repositoryProvider.lookup(DeviceHistoryJobRepository.class)
                .save(DeviceHistoryJobProducer.getInstance().get(device, JobType.DISCOVERY, errorLog));

        String deviceUuid = device.getUuid();
        new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
            DeviceEntity stored = repositoryProvider.lookup(DeviceRepository.class).findByUuid(deviceUuid);
            assertThat(stored.getAddress()).isEqualTo("192.0.2.10");
            assertThat(stored.getGroup().getLicenseKey()).isEqualTo("licence-key");

            List<BackupEntity> backups = repositoryProvider.lookup(BackupRepository.class).findByDevice(stored);
            assertThat(backups).hasSize(1);
            assertThat(new String(backups.get(0).getBytesBackup())).isEqualTo("hostname core\n");
            assertThat(repositoryProvider.lookup(DeviceHistoryJobRepository.class).fetchLatestDeviceHistoryJob(deviceUuid).getErrorLog())
                    .isEqualTo(errorLog);
        });
    }

    @Test
    void keepsTheEncryptedAppTokenOfTheSlackSettings() {
        String token = "xoxb-1234567890123-1234567890123-AbCdEfGhIjKlMnOpQrStUvWx";
        SlackConfigEntity slack = new SlackConfigEntity();
        slack.setAppToken(token);
        slack.setChannelID("C0NOTIFY");
        SlackConfigRepository slackConfigs = repositoryProvider.lookup(SlackConfigRepository.class);
        slackConfigs.deleteAll();
        slackConfigs.save(slack);

        assertThat(slackConfigs.findFirstByOrderByCreateTimeAsc().getAppToken()).isEqualTo(token);
    }

    // A schedule stands for its cron expression; the schedule screen reports a second one as existing.
    @Test
    void refusesASecondScheduleWithTheSameCronExpression() {
        GroupEntity group = new GroupEntity();
        group.setLicenseKey("licence-key");
        group = repositoryProvider.lookup(GroupRepository.class).save(group);
        ScheduleRepository schedules = repositoryProvider.lookup(ScheduleRepository.class);
        ScheduleEntity daily = new ScheduleEntity("0 0 2 * * ?", "Every day at 02:00");
        daily.setGroup(group);
        schedules.save(daily);
        ScheduleEntity again = new ScheduleEntity("0 0 2 * * ?", "Every day at 02:00");
        again.setGroup(group);

        assertThrows(DataIntegrityViolationException.class, () -> schedules.save(again));
    }
}
