/*
 * Removes backups that repeat the one before them, for each device, and does this only once per
 * group. Each device's backups are put in order of creation time and checked against the most
 * recent backup kept so far. A backup equal to that one is deleted, and the kept backup's last
 * valid time is moved up to the duplicate's creation time. The group's flag is set and saved only
 * after every device is done, so this work is skipped on later calls.
 */
package net.dravevan.system.bootstrap.boot.patch;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.backup.comparator.BackupComparator;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.system.update.patches_usage.PatchesUsageRepository;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.PatchesApplied;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;

@RequiredArgsConstructor
public class BackupsDuplicityPatch implements DataPatch {

    private static final Logger log = LoggerFactory.getLogger(BackupsDuplicityPatch.class);

    private final PatchesUsageRepository patchesUsageRepo;
    private final DeviceRepository deviceRepo;
    private final BackupRepository backupRepo;
    private final CompositeBackupFilterRegistry compositeBackupFilterRegistry;

    @Override
    public void patch(GroupEntity group) {
        // The per-group flags decide whether this runs. If an exception is thrown before the flag
        // is saved, the flag stays false and the whole pass runs again on the next call.
        PatchesApplied patchesApplied = patchesUsageRepo.findByGroup(group);

        if (!patchesApplied.isBackupDuplicityRemoval()) {
            log.info("Running duplicate backup removal patch");

            Set<DeviceEntity> devices = deviceRepo.findAll();
            for (DeviceEntity device : devices) {
                List<BackupEntity> allDeviceBackups = backupRepo.findByDevice(device);
                // The list is sorted in place, so findByDevice must return a modifiable list.
                // Ascending order makes each backup meet the nearest earlier backup that was kept.
                allDeviceBackups.sort(Comparator.comparingLong(AbstractEntity::getCreateTime));

                // This is the last backup kept, not always the list entry just before. It does not
                // advance when a duplicate is removed.
                BackupEntity previousBackup = null;

                for (BackupEntity currentBackup : allDeviceBackups) {
                    // first entry in list
                    if (previousBackup == null) {
                        previousBackup = currentBackup;
                        continue;
                    }

                    BackupComparator comparator = BackupComparator.builder()
                            .backup1(currentBackup)
                            .backup2(previousBackup)
                            .deviceType(device.getType())
                            .ignoredFilters(Collections.emptySet())
                            .compositeBackupFilterRegistry(compositeBackupFilterRegistry)
                            .build();

                    // Example with creation times 1, 2 and 3, where backups 2 and 3 equal backup
                    // 1: backup 2 is deleted and backup 1 gets last valid time 2; backup 3 is then
                    // checked against backup 1, is deleted, and backup 1 gets 3.
                    if (comparator.equalBackups()) {
                        previousBackup.setLastValidTime(currentBackup.getCreateTime());
                        backupRepo.save(previousBackup);
                        backupRepo.delete(currentBackup);

                    } else {
                        // A backup that differs becomes the new reference, so only runs of equal
                        // backups next to each other are merged. In the sequence A, B, A all three
                        // are kept.
                        previousBackup = currentBackup;
                    }
                }
            }

            // The flag is set only after every device has been processed.
            patchesApplied.setBackupDuplicityRemoval(true);
            patchesUsageRepo.save(patchesApplied);
        }
    }
}
