/*
 * Collects row counts of zones, devices, device credentials and backups from four repositories and
 * packs them into a DatabaseMetrics value. Instances are made through the Lombok builder, whose
 * build() calls the package-level all-args constructor.
 */
package net.dravevan.business.metrics;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.credentials.device_credentials.DeviceCredentialRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.zone.ZoneRepository;

import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
class DatabaseMetricsPersistence {

    @NonNull
    private final ZoneRepository zoneRepository;

    @NonNull
    private final DeviceRepository deviceRepo;

    @NonNull
    private final DeviceCredentialRepository deviceCredentialRepo;

    @NonNull
    private final BackupRepository backupRepo;

    @Transactional(readOnly = true)
    DatabaseMetrics getDatabaseMetrics() {
        log.trace("Getting persistence data metrics");

        // Each count is a separate repository call, and each result is copied unchanged into the
        // builder field of the same name.
        final long zoneCount = zoneRepository.count();
        final long deviceCount = deviceRepo.count();
        final long credentialCount = deviceCredentialRepo.count();
        final long backupCount = backupRepo.count();

        return DatabaseMetrics.builder()
                .zoneCount(zoneCount)
                .deviceCount(deviceCount)
                .credentialCount(credentialCount)
                .backupCount(backupCount)
                .build();
    }
}
