/*
 * Reads and writes the database state a backup operation needs, each public call in its own new
 * transaction. fetchBackupData reloads the given devices by identity together with their zone,
 * proxy data and tags. It maps them to entities and pairs them with the earliest-created system
 * settings row in a BackupData. save persists history job entries.
 */
package net.dravevan.business.core.specific.operation.backup.persistence;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.system.SystemSettings;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Slf4j
@RequiredArgsConstructor
public class BackupOpPersistence {

    @NonNull
    private final RepositoryProvider repoProvider;
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;
    @NonNull
    private final DeviceMapper deviceMapper;

    /**
     * REQUIRES_NEW opens a separate read-only transaction, so any caller transaction is suspended
     * while the devices and settings are loaded.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
    public BackupData fetchBackupData(final Set<DeviceEntity> devices) {
        //noinspection ConstantConditions
        log.debug("Fetching '{}' device(s)", devices.size());

        // Sized for the input count, but the set may end up holding fewer devices if the lookup
        // finds fewer identities.
        Set<DeviceEntity> fetchedDevices = Sets.newHashSetWithExpectedSize(devices.size());
        // An empty input skips the database query entirely, leaving an empty set instead of
        // issuing a lookup with no identities.
        if (!(devices.isEmpty())) {
            fetchedDevices.addAll(
                    deviceDatabaseService
                            .findAllByIdentityInAndFetchDcAndZoneAndProxyDataAndZoneTagsAndDirectTags(
                                    devices.stream()
                                            .map(device -> Identity.<DeviceEntity>of(device.getId()))
                                            .collect(Collectors.toList()))
                            .getData()
                            .map(deviceMapper::toEntity)
                            .toSet()
            );
        }

        log.debug("Fetched '{}' device(s)", fetchedDevices.size());
        log.debug("Fetching system settings");
        // The settings row with the earliest create time is chosen. With no row, the value becomes
        // null.
        SystemSettings systemSettings = repoProvider.lookup(SystemSettingsRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .orElse(null);

        return BackupData.builder()
                .devices(fetchedDevices)
                .systemSettings(systemSettings)
                .build();
    }

    /**
     * Runs in its own new transaction. Only the history jobs are written; the device set appears
     * only in the debug message.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void save(final Set<DeviceEntity> devices, Set<DeviceHistoryJobEntity> historyJobs) {
        if (!devices.isEmpty()) {
            log.debug("Saving '{}' updated device(s) for which a discovery is running", devices);
        }

        // An empty set skips both the repository lookup and the write. Otherwise all entries go to
        // one saveAll call.
        if (!historyJobs.isEmpty()) {
            log.debug("Saving '{}' history job(s) for devices that has been filtered", historyJobs.size());
            repoProvider.lookup(DeviceHistoryJobRepository.class)
                    .saveAll(historyJobs);
        }
    }
}
