/*
 * Builds a zip archive in memory from the backups the database service returns for an account's
 * devices, and hands it back as a readable stream. Devices are fetched with their backups and
 * zones, mapped to entities, and walked in the order returned. Each zone gets a folder entry. With
 * ALL_BACKUPS, each device also gets a sub-folder; otherwise backup files sit directly in the zone
 * folder. On Windows hosts, LF-only backup text is rewritten to CRLF, and any failure is logged
 * and rethrown as ZipException.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_download;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.backup.BackupDownloadOptions;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.unsorted.Util;
import net.dravevan.unsorted.ZipException;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Slf4j
@Builder
@RequiredArgsConstructor
public class BackupDownloadUseCaseImpl implements BackupDownloadUseCase {

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @NonNull
    private final DeviceMapper deviceMapper;

    @Override
    public ByteArrayInputStream downloadBackups(@NonNull BackupDownloadCommand command) throws ZipException {

        final BackupDownloadOptions downloadOptions = command.getBackupDownloadOptions();

        try {
            // The download option goes to the query as well as choosing the layout, so the backups
            // loaded per device depend on it.
            List<DeviceEntity> allDevices = deviceDatabaseService
                    .findAllByAccountIdentityAndFetchBackupsAndZones(command.getAccountIdentity(), downloadOptions)
                    .getData()
                    .stream()
                    .map(deviceMapper::toEntity)
                    .collect(Collectors.toList());

            // These hold the previous device's zone and address, so a folder entry is written only
            // when the value changes from one device with backups to the next.
            String zoneName = null;
            String zoneFolder = null;
            String deviceAddress = null;
            String deviceFolder = null;
            ZipEntry backupEntry;
            boolean isWindows = Util.isWindows();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(baos);

            for (DeviceEntity device : allDevices) {

                List<BackupEntity> backups = device.getBackups();
                // Sorting by id fixes the index i used in entry names, so index 0 is always the
                // backup with the lowest id.
                backups.sort(Comparator.comparingLong(AbstractEntity::getId));

                if (Objects.nonNull(backups) && !backups.isEmpty()) {
                    if (!Objects.equals(zoneName, device.getZone().getName())) {
                        zoneName = device.getZone().getName();
                        // For zone name north and number 3 this gives zone_north_3/; the trailing
                        // slash makes the entry a directory.
                        zoneFolder = "zone_" + device.getZone().getName() + "_" + device.getZone().getNumber() + "/";
                        zos.putNextEntry(new ZipEntry(zoneFolder));
                    }

                    // Per-device folders exist only for ALL_BACKUPS; other options encode the
                    // device in each file name instead.
                    if (downloadOptions == BackupDownloadOptions.ALL_BACKUPS
                            && !Objects.equals(deviceAddress, device.getAddress())) {
                        deviceAddress = device.getAddress();
                        deviceFolder = "device_" + device.getAddress() + "/";
                        zos.putNextEntry(new ZipEntry(zoneFolder + deviceFolder));
                    }

                    for (int i = 0; i < backups.size(); i++) {
                        BackupEntity backup = backups.get(i);

                        if (downloadOptions == BackupDownloadOptions.ALL_BACKUPS) {
                            // For device sw1 and backup index 2 this yields
                            // zone_north_3/device_sw1/backup_sw1_<date>_2 plus the extension for
                            // the backup type.
                            backupEntry = new ZipEntry(zoneFolder + deviceFolder + String.format("backup_%s_%s_%d"
                                            + Util.determineFileExtensionForBackup(backup.getType()),
                                    device.getAddress(),
                                    Util.formatBackupDate(backup), i));
                        } else {
                            // The same backup here becomes zone_north_3/backup_device_sw1_<date>_2
                            // plus extension, with no device folder.
                            backupEntry = new ZipEntry(zoneFolder + String.format("backup_device_%s_%s_%d"
                                            + Util.determineFileExtensionForBackup(backup.getType()),
                                    device.getAddress(),
                                    Util.formatBackupDate(backup), i));
                        }
                        backupEntry.setSize(backup.getBytesBackup().length);
                        zos.putNextEntry(backupEntry);
                        byte[] backupBytes = backup.getBytesBackup();

                        // on Windows, convert LF line endings to CRLF unless CRLF is already used
                        if (isWindows) {
                            // A single CRLF anywhere leaves the whole backup unchanged, so "a\nb"
                            // becomes "a\r\nb" but "a\r\nb\nc" is kept as is; both decoding and
                            // encoding use the platform default charset.
                            String backupString = new String(backupBytes);
                            if (!backupString.contains("\r\n")) {
                                backupBytes = new String(backupBytes).replace("\n", "\r\n").getBytes();
                            }
                        }

                        zos.write(backupBytes);
                        zos.closeEntry();
                    }
                    zos.closeEntry();
                }
            }
            // Closing writes the zip central directory, so it must come before toByteArray or the
            // archive would be incomplete.
            zos.close();

            // The whole archive is held in memory twice: once in the output buffer and once in
            // this copy.
            return new ByteArrayInputStream(baos.toByteArray());
        } catch (Exception e) {
            // Database, mapping and stream errors alike are logged here and surface to callers
            // only as ZipException.
            log.warn("Failed to zip backups", e);
            throw new ZipException("Failed to zip backups", e);
        }
    }
}
