/*
 * Builds a Spring context with the data layer, the scheduler, the system group services, and the
 * push persistence and retention use case. Beans the retention services do not use are mocked.
 * Each test creates its own HSQL database with a group whose default schedule fires every second,
 * saves data to prune, starts the retention services for that group and polls until the counts
 * fall. Backups keep only the newest, and history jobs keep only those newer than one day. Push
 * retention is enabled through its use case while the service already runs.
 */
package net.dravevan.system.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.dravevan._new.application.push.adapter.persistence.cfg.PushPersistenceConfiguration;
import net.dravevan._new.application.push.use_case.cfg.PushRetentionUpdateUseCaseConfiguration;
import net.dravevan._new.application.push.use_case.retention_update.PushRetentionUpdateCommand;
import net.dravevan._new.application.push.use_case.retention_update.PushRetentionUpdateUseCase;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.data.DataAutoConfiguration;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.backup.retention.BackupsRetentionRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.repository.job.push.api.retention.PushRetentionRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.job.retention.HistoryJobsRetentionRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.RetentionPolicy;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.system.service.configuration.SystemGroupServiceConfiguration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import software.pritanor.core_api.shared.BackupType;
import software.pritanor.dravevan.persistence.impl.querydsl.PersistenceQueryDslAutoConfiguration;
import software.pritanor.jpa.CryptoAttributeConverter;
import software.pritanor.scheduler.SchedulerConfiguration;

/**
 * The retention services as SystemGroupServiceConfiguration builds them, on the real scheduler: once
 * started for the group, their jobs run on the default schedule and delete the backups and the
 * history jobs that the retention settings no longer keep; the push retention, as its update use
 * case changes it, reaches the push job retention service.
 */
@SpringJUnitConfig({DataAutoConfiguration.class, SchedulerConfiguration.class, SystemGroupServiceConfiguration.class,
        PersistenceQueryDslAutoConfiguration.class, PushPersistenceConfiguration.class, PushRetentionUpdateUseCaseConfiguration.class})
@TestPropertySource(properties = {
        "dravevan.server.scheduler.pool-size=2",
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
class RetentionServicesTest {

    // used by the other services of the configuration only
    @MockBean
    private CoreProperties coreProperties;
    @MockBean
    private DravevanConfigFile dravevanConfigFile;
    @MockBean
    private ThreadPoolTaskScheduler netxmsConnectionMonitorTaskScheduler;
    // used by the push persistence's other operations only
    @MockBean
    private ModelMapper modelMapper;

    // Static, so one temporary directory serves both tests. Each test opens its database in its
    // own subdirectory, "dravevan" or "push/dravevan", so the two databases stay apart.
    @TempDir
    static Path directory;

    @Autowired
    private Database database;
    @Autowired
    private RepositoryProvider repos;
    @Autowired
    private DeleteBackupService deleteBackupService;
    @Autowired
    private DeleteHistoryJobService deleteHistoryJobService;
    @Autowired
    private DeletePushJobService deletePushJobService;
    @Autowired
    private PushRetentionUpdateUseCase pushRetentionUpdateUseCase;

    @Test
    void oldBackupsAndHistoryJobsAreDeletedOnTheDefaultSchedule() throws Exception {
        // Points the shared Database bean at a new database for this test. Every repository lookup
        // afterwards works on it.
        final GroupEntity group = groupWithADefaultScheduleOfEverySecond(directory.resolve("dravevan"));
        final ZoneEntity zone = new ZoneEntity();
        zone.setUuid(UUID.randomUUID().toString());
        zone.setNumber("1");
        zone.setName("Default");
        zone.setDefault(true);
        zone.setProxyType(ProxyType.EMBEDDED);
        // The device refers to this zone, so the zone is saved first.
        repos.lookup(ZoneRepository.class).save(zone);
        final DeviceEntity device = new DeviceEntity("10.0.0.1", "retained");
        device.setUuid(UUID.randomUUID().toString());
        device.setTrackDefaultSchedule(false);
        device.setGroup(group);
        device.setZone(zone);
        repos.lookup(DeviceRepository.class).save(device);

        // Captured once, so the final assertion can match the kept history job's create time
        // exactly.
        final long now = Instant.now().getEpochSecond();
        // The backups are saved in the order first, second, third. The test expects "third" to be
        // the one with the latest create time.
        for (String text : List.of("first", "second", "third")) {
            final BackupEntity backup = new BackupEntity();
            backup.setDevice(device);
            backup.setType(BackupType.TEXT);
            backup.setBytesBackup(text.getBytes());
            repos.lookup(BackupRepository.class).save(backup);
        }
        // One history job is three days old and one is from now. With a one-day limit, only the
        // older one falls outside.
        final long threeDaysAgo = Instant.now().minus(3, ChronoUnit.DAYS).getEpochSecond();
        for (long createTime : new long[]{threeDaysAgo, now}) {
            final DeviceHistoryJobEntity historyJob = new DeviceHistoryJobEntity();
            historyJob.setGroup(group);
            historyJob.setDevice(device);
            historyJob.setJobType(JobType.BACKUP);
            historyJob.setInfo("Backup");
            historyJob.setSuccessful(true);
            historyJob.setCreateTime(createTime);
            repos.lookup(DeviceHistoryJobRepository.class).save(historyJob);
        }

        final BackupsRetention backupsRetention = new BackupsRetention();
        backupsRetention.setEnabled(true);
        backupsRetention.setPolicy(RetentionPolicy.KEEP_LAST_ENTITIES);
        // KEEP_LAST_ENTITIES with 1: of the three backups the two older ones go, so the count
        // falls from 3 to 1.
        backupsRetention.setRetentionValue(1);
        repos.lookup(BackupsRetentionRepository.class).save(backupsRetention);
        final HistoryJobsRetention historyRetention = new HistoryJobsRetention();
        historyRetention.setEnabled(true);
        historyRetention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
        // DELETE_ENTITIES_OLDER_THAN_X_DAYS with 1: the three-day-old job goes and the one created
        // now stays, so the count falls from 2 to 1.
        historyRetention.setRetentionValue(1);
        repos.lookup(HistoryJobsRetentionRepository.class).save(historyRetention);

        // as the state manager starts them in the normal state
        deleteBackupService.setGroup(group);
        deleteHistoryJobService.setGroup(group);
        // For each service, the group is set first, then init, then start, so the jobs are
        // scheduled for this group's every-second default schedule.
        deleteBackupService.init();
        deleteBackupService.start();
        deleteHistoryJobService.init();
        deleteHistoryJobService.start();
        // The stops sit in finally, so the scheduled jobs end even when await fails, and do not
        // keep running against the next test's database.
        try {
            // Both counts must reach 1 within the polling window: 100 checks 200 ms apart, about
            // 20 seconds.
            await(() -> repos.lookup(BackupRepository.class).count() == 1
                    && repos.lookup(DeviceHistoryJobRepository.class).count() == 1);
        } finally {
            deleteBackupService.stop();
            deleteHistoryJobService.stop();
        }

        // The newest backup of the device by create time must be the one holding "third".
        assertThat(new String(repos.lookup(BackupRepository.class).findFirstByDevice_IdOrderByCreateTimeDesc(device.getId()).getBytesBackup()))
                .isEqualTo("third");
        // The remaining history job of the device must be the one created at now, not the
        // three-day-old one.
        assertThat(repos.lookup(DeviceHistoryJobRepository.class).findByDeviceUuid(device.getUuid()))
                .get().extracting(DeviceHistoryJobEntity::getCreateTime).isEqualTo(now);
    }

    @Test
    void enablingThePushRetentionDeletesOldPushJobsOnTheDefaultSchedule() throws Exception {
        // A separate subdirectory, so this test's database is not the one the backup test filled.
        final GroupEntity group = groupWithADefaultScheduleOfEverySecond(directory.resolve("push").resolve("dravevan"));
        for (String name : List.of("first", "second", "third")) {
            // Three push jobs with start times of now; ages this close are not expected to put any
            // of them past a days-based limit.
            final PushPresetEntity pushJob = new PushPresetEntity(group, name, null, "show version", false, false, null, null);
            pushJob.setUuid(UUID.randomUUID().toString());
            pushJob.setStartTime(Instant.now().getEpochSecond());
            repos.lookup(PushPresetRepository.class).save(pushJob);
        }
        // as the database is initialised
        final PushRetention retention = new PushRetention();
        retention.setEnabled(false);
        retention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
        // Saved disabled, with the older-than policy at its own default value.
        retention.setRetentionValue(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue());
        repos.lookup(PushRetentionRepository.class).save(retention);

        // as the state manager starts it in the normal state: the retention is disabled, so it does not run
        deletePushJobService.setGroup(group);
        deletePushJobService.init();
        deletePushJobService.start();
        try {
            // The update enables retention and switches it to keep-last with 1 while the service
            // is already started. Deletions must follow without stopping and restarting it.
            assertThat(pushRetentionUpdateUseCase.update(PushRetentionUpdateCommand.builder()
                    .enabled(true).policy(RetentionPolicy.KEEP_LAST_ENTITIES).retentionValue(1).build()).isSuccess())
                    .isTrue();
            // Waits until one non-regular push preset is left out of three.
            await(() -> repos.lookup(PushPresetRepository.class).countNonRegularPushPresets() == 1);
        } finally {
            deletePushJobService.stop();
        }

        // Checks all presets, not only non-regular ones. Exactly one remains, the last one saved.
        assertThat(repos.lookup(PushPresetRepository.class).findAll())
                .extracting(PushPresetEntity::getName).containsExactly("third");
    }

    /** A new HSQL database with a group whose default schedule runs every second. */
    private GroupEntity groupWithADefaultScheduleOfEverySecond(final Path databasePath) throws Exception {
        // The HSQL config gets a file path inside the given directory and its encryption key.
        final HsqlConfig config = new HsqlConfig(databasePath.toString(), "hsql-test-key");
        // update runs before connect. With ddl-auto set to validate, the schema has to exist
        // before the connection validates it.
        database.update(config);
        database.connect(config);
        // The converter's password is set through a static method, so it applies to every
        // encrypted attribute written or read after this call.
        CryptoAttributeConverter.setEncryptionPassword(config.getEncryptionKey());

        final GroupEntity newGroup = new GroupEntity();
        newGroup.setLicenseKey("licence-key");
        // The saved instance is returned and used as the owner of the schedule here and of the
        // devices, history jobs and push jobs in the tests.
        final GroupEntity group = repos.lookup(GroupRepository.class).save(newGroup);
        // Cron with a seconds field: "* * * * * ?" fires every second. setIsDefault makes it the
        // group's default schedule, which the retention jobs run on.
        final ScheduleEntity everySecond = new ScheduleEntity("* * * * * ?", "Every second");
        everySecond.setIsDefault(Boolean.TRUE);
        everySecond.setGroup(group);
        repos.lookup(ScheduleRepository.class).save(everySecond);
        return group;
    }

    private static void await(final BooleanSupplier condition) throws InterruptedException {
        // Up to 100 checks 200 ms apart, about 20 seconds, then one last assertion that fails the
        // test if the condition is still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }
}
