/*
 * Spring configuration that wires three one-time boot migrations as beans and bundles them into a
 * single MigrationProcessor. Each migration gets only the repositories and services it needs: the
 * constructor-injected collaborators are passed through directly, and repositories are looked up
 * from the RepositoryProvider by interface type. The processor runs the migrations in the order of
 * the list built here and stops at the first failure, so that order is part of the contract.
 */
package net.dravevan.system.bootstrap.boot.migration;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreApi;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.sync.preset.SyncPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.update.migration.MigrationRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.system.bootstrap.boot.migration.impl.SyncRulesToDefaultZoneMigration;
import net.dravevan.system.bootstrap.boot.migration.impl.To_V2_0_0_Migration;
import net.dravevan.system.bootstrap.boot.migration.impl.WeeklyScheduleMigration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Configuration
@RequiredArgsConstructor
public class MigrationConfiguration {

    private final CoreApi coreApi;

    private final LicensingClient licensingClient;

    /**
     * Used only to look up repositories by interface class, once per builder call when each
     * migration bean is created.
     */
    private final RepositoryProvider repositoryProvider;

    private final DeviceDatabaseService deviceDatabaseService;

    private final DeviceMapper deviceMapper;

    @Bean
    public MigrationProcessor migrationProcessor() {
        // Under Spring's default proxying of @Configuration classes, these calls return the
        // registered singleton beans rather than new instances. The order matters: the 2.0.0
        // migration runs first, then weekly schedules, then sync rules, and if an earlier one
        // throws, the later ones are skipped.
        final List<Migration> migrations = Lists.newArrayList(
                to_v2_0_0_migration(),
                weeklyScheduleMigration(),
                syncRulesToDefaultZoneMigration()
        );

        return MigrationProcessor.builder()
                .migrations(migrations)
                .build();
    }

    /**
     * The widest migration: it needs the core API, the licensing client, five repositories (group,
     * schedule, zone, device, migration) and the device database service with its mapper.
     */
    @Bean
    To_V2_0_0_Migration to_v2_0_0_migration() {
        return To_V2_0_0_Migration.builder()
                .coreApi(coreApi)
                .licensingClient(licensingClient)
                .groupRepo(repositoryProvider.lookup(GroupRepository.class))
                .scheduleRepo(repositoryProvider.lookup(ScheduleRepository.class))
                .zoneRepo(repositoryProvider.lookup(ZoneRepository.class))
                .deviceRepo(repositoryProvider.lookup(DeviceRepository.class))
                .migrationRepo(repositoryProvider.lookup(MigrationRepository.class))
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
                .build();
    }

    /**
     * Needs only the migration record repository and the schedule repository.
     */
    @Bean
    WeeklyScheduleMigration weeklyScheduleMigration() {
        return WeeklyScheduleMigration.builder()
                .migrationRepo(repositoryProvider.lookup(MigrationRepository.class))
                .scheduleRepo(repositoryProvider.lookup(ScheduleRepository.class))
                .build();
    }

    /**
     * Needs sync presets to find the rules, zones to find the default, and the migration
     * repository to track completion.
     */
    @Bean
    SyncRulesToDefaultZoneMigration syncRulesToDefaultZoneMigration() {
        return SyncRulesToDefaultZoneMigration.builder()
                .syncPresetRepo(repositoryProvider.lookup(SyncPresetRepository.class))
                .migrationRepo(repositoryProvider.lookup(MigrationRepository.class))
                .zoneRepo(repositoryProvider.lookup(ZoneRepository.class))
                .build();
    }
}
