/*
 * Removes spaces and tabs from the end of every line of every backup, once per group. The flag is
 * checked first and saved only after every device's backups are rewritten. Each backup's bytes go
 * through ISO-8859-1 into a string, are cleaned by scanning backward from each newline, and are
 * stored again with the same charset. Carriage returns and other whitespace are left in place.
 */
package net.dravevan.system.bootstrap.boot.patch;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.system.update.patches_usage.PatchesUsageRepository;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.PatchesApplied;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class BackupsTrailingWhitespacePatch implements DataPatch {

    private static final Logger log = LoggerFactory.getLogger(BackupsTrailingWhitespacePatch.class);

    private final PatchesUsageRepository patchesUsageRepo;
    private final DeviceRepository deviceRepo;
    private final BackupRepository backupRepo;

    @Override
    public void patch(GroupEntity group) {
        PatchesApplied patchesApplied = patchesUsageRepo.findByGroup(group);

        if (!patchesApplied.isTrailingWhitespaceRemoval()) {
            log.info("Running backup trailing whitespace removal patch");

            Set<DeviceEntity> devices = deviceRepo.findAll();
            for (DeviceEntity d : devices) {
                List<BackupEntity> allDeviceBackups = backupRepo.findByDevice(d);

                for (BackupEntity backup : allDeviceBackups) {
                    // ISO-8859-1 maps each byte to one char, so the round trip back to bytes keeps
                    // every byte that is not removed.
                    String backupString = new String(backup.getBytesBackup(), StandardCharsets.ISO_8859_1);

                    backupString = this.trimTailingWhitespace(backupString);

                    backup.setBytesBackup(backupString.getBytes(StandardCharsets.ISO_8859_1));
                    // Each backup is saved on its own, even when nothing in it changed.
                    backupRepo.save(backup);
                }
            }

            // The flag is saved after all backups of every device are done, so a failure partway
            // leaves it unset.
            patchesApplied.setTrailingWhitespaceRemoval(true);
            patchesUsageRepo.save(patchesApplied);
        }
    }

    /**
     * Example: "a \t\nb  ". The first '\n' is at 3. Deleting indexes 2 and 1 gives "a\nb  " with 2
     * removed, and the scan resumes at 3-2+1=2. No '\n' is found from there, so the scan starts at
     * the end, deletes 4 and 3, and the result is "a\nb".
     */
    private String trimTailingWhitespace(String s) {
        int index = 0;
        StringBuilder sb = new StringBuilder(s);
        while (true) {
            int lineIndex = sb.indexOf("\n", index);

            // The last line has no newline after it, so it is scanned back from the end of the
            // buffer and is trimmed as well.
            if (lineIndex == -1) { // end of backup
                index = sb.length(); // set index to the end
            } else {
                index = lineIndex;
            }

            int removedWsCount = 0;
            // The index != 0 check stops the scan at the start of the buffer. The previous line's
            // '\n' is neither a space nor a tab, so the scan never crosses into that line.
            while (index != 0) {
                index--;
                if (sb.charAt(index) == ' ' || sb.charAt(index) == '\t') {
                    sb.deleteCharAt(index);
                    removedWsCount++;
                } else {
                    break;
                }
            }

            // The loop ends only after the final line has been trimmed.
            if (lineIndex == -1) {
                break;
            }
            // Each deletion moved the '\n' one place left, so its new position is lineIndex -
            // removedWsCount.
            index = lineIndex - removedWsCount + 1; // +1 to skip to after the newline
        }

        return sb.toString();
    }
}
