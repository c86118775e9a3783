/*
 * Builds a zip archive in memory from the devices returned by the persistence port. Each zone
 * becomes a folder, and for ALL_BACKUPS each device becomes a subfolder; every backup is written
 * as one file. The result is returned as a readable stream over the finished bytes.
 */
package net.dravevan.service.priv.impl.device.backup.export.domain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.service.priv.impl.device.backup.export.adapter.persistence.ExportBackupsGetPersistence;
import net.dravevan.service.priv.impl.device.backup.export.domain.model.ExportType;
import net.dravevan.unsorted.Util;
import net.dravevan.unsorted.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
@Builder
public class ExportBackupsUseCaseImpl implements ExportBackupsUseCase {

    private static final Logger log = LoggerFactory.getLogger(ExportBackupsUseCaseImpl.class);

    @NonNull
    private final ExportBackupsGetPersistence getPersistence;

    @Override
    public ByteArrayInputStream exportBackups(@NonNull ExportType exportType, @NonNull DravevanUser dravevanUser) throws ZipException {
        try {
            // The device list must keep devices of one zone, and for ALL_BACKUPS one address, next
            // to each other. Folders are only added when the value changes, and ZipOutputStream
            // rejects a repeated entry name as a duplicate.
            List<DeviceEntity> allDevices = getPersistence.getBackups(dravevanUser.getAccount(), exportType);
            String zoneName = null;
            String zoneFolder = null;
            String deviceAddress = null;
            String deviceFolder = null;
            // This checks the operating system of the server running the code, and does so once
            // per export.
            boolean isWindows = Util.isWindows();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(baos);

            for (DeviceEntity device : allDevices) {
                List<BackupEntity> backups = device.getBackups();
                // Devices with no backups get no folder, so empty zones or devices never appear in
                // the archive.
                if(Objects.isNull(backups) || backups.isEmpty()) continue;

                if (!Objects.equals(zoneName, device.getZone().getName())) {
                    zoneName = device.getZone().getName();
                    zoneFolder = "zone_" + device.getZone().getName() + "_" + device.getZone().getNumber() + "/";
                    // A name ending in "/" makes a directory entry. It has no data, and the next
                    // putNextEntry closes it. Example: zone "north" number 3 gives
                    // "zone_north_3/".
                    ZipEntry zipEntry = new ZipEntry(zoneFolder);
                    zos.putNextEntry(zipEntry);
                }

                // For LATEST_BACKUPS deviceFolder stays null, and only the ALL_BACKUPS file name
                // below uses it.
                if (exportType == ExportType.ALL_BACKUPS && !Objects.equals(deviceAddress, device.getAddress())) {
                    deviceAddress = device.getAddress();
                    deviceFolder = "device_" + device.getAddress() + "/";
                    ZipEntry deviceEntry = new ZipEntry(zoneFolder + deviceFolder);
                    zos.putNextEntry(deviceEntry);
                }

                // The index i keeps names unique when two backups of a device format to the same
                // date. Example with ALL_BACKUPS, device "d1", first backup:
                // "zone_north_3/device_d1/backup_d1_<date>_0<ext>". With LATEST_BACKUPS the same
                // backup becomes "zone_north_3/backup_device_d1_<date>_0<ext>".
                for (int i = 0; i < backups.size(); i++) {
                    BackupEntity backup = backups.get(i);
                    ZipEntry backupEntry;
                    if (exportType == ExportType.ALL_BACKUPS) {
                        backupEntry = new ZipEntry(
                                String.format("%s%sbackup_%s_%s_%d%s",
                                        zoneFolder,
                                        deviceFolder,
                                        device.getAddress(),
                                        Util.formatBackupDate(backup),
                                        i,
                                        Util.determineFileExtensionForBackup(backup.getType())));
                    } else {
                        backupEntry = new ZipEntry(
                                String.format("%sbackup_device_%s_%s_%d%s",
                                        zoneFolder,
                                        device.getAddress(),
                                        Util.formatBackupDate(backup),
                                        i,
                                        Util.determineFileExtensionForBackup(backup.getType())));
                    }
                    backupEntry.setSize(backup.getBytesBackup().length);
                    zos.putNextEntry(backupEntry);
                    byte[] backupBytes = backup.getBytesBackup();

                    if (isWindows) { //for windows, check if all new lines are CRLF (\r\n), if not -> replace LF (\n) with CRLF (\r\n)
                        // Both this decoding and getBytes below use the platform default charset.
                        // Data that already contains any CRLF is written unchanged.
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
            // Closing writes the zip's central directory. The archive is only complete after this,
            // so toByteArray must come afterwards.
            zos.close();
            return new ByteArrayInputStream(baos.toByteArray());
        } catch (Exception e) {
            log.warn("Failed to zip backups", e);
            throw new ZipException("Failed to zip backups", e);
        }
    }
}
