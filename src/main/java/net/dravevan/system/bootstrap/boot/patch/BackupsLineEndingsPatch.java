/*
 * Rewrites the bytes of every backup of every device, once per group. Each backup gets only '\n'
 * line endings, no leading or trailing newlines, and exactly one final '\n'. Bytes are turned into
 * a string with ISO-8859-1 and back, normalized, then trimmed, and each backup is saved on its
 * own. The group's flag is saved at the end so the pass is not repeated.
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
public class BackupsLineEndingsPatch implements DataPatch {

    private static final Logger log = LoggerFactory.getLogger(BackupsLineEndingsPatch.class);

    private final PatchesUsageRepository patchesUsageRepo;
    private final DeviceRepository deviceRepo;
    private final BackupRepository backupRepo;

    @Override
    public void patch(GroupEntity group) {
        PatchesApplied patchesApplied = patchesUsageRepo.findByGroup(group);

        if (!patchesApplied.isBackupLineEndingsFix()) {
            log.info("Running backup line endings fix patch");

            Set<DeviceEntity> devices = deviceRepo.findAll();
            for (DeviceEntity device : devices) {
                List<BackupEntity> allDeviceBackups = backupRepo.findByDevice(device);

                for (BackupEntity backup : allDeviceBackups) {
                    // ISO-8859-1 maps each byte to one char and back, so no byte of the backup is lost.
                    String backupString = new String(backup.getBytesBackup(), StandardCharsets.ISO_8859_1);

                    backupString = this.normalizeLineEndings(backupString);

                    backupString = this.trimEmptyLines(backupString);

                    // The same one-to-one charset is used on the way back, so only carriage
                    // returns and extra newlines change in the stored bytes.
                    backup.setBytesBackup(backupString.getBytes(StandardCharsets.ISO_8859_1));
                    backupRepo.save(backup);
                }
            }

            // The flag is saved only after every backup of every device has been rewritten and
            // saved.
            patchesApplied.setBackupLineEndingsFix(true);
            patchesUsageRepo.save(patchesApplied);
        }
    }

    /**
     * The order of the two replacements matters. "a\r\nb\rc" first becomes "a\nb\rc" and then
     * "a\nb\nc". Doing the lone "\r" first would turn "\r\n" into two newlines.
     */
    private String normalizeLineEndings(String s) {
        // convert \r\n to \n
        s = s.replace("\r\n", "\n");

        // convert \r to \n
        s = s.replace("\r", "\n");
        return s;
    }

    /**
     * Only '\n' characters are stripped, so lines holding only spaces stay. Example:
     * "\n\nabc\n\n\n" becomes "abc\n" and "\n\n" becomes "\n".
     */
    private String trimEmptyLines(String s) {
        // A lone newline is already in the target form and is returned as it is.
        if (s.equals("\n")) {
            return s;
        }
        // With no newline there is nothing to strip, so one '\n' is appended; an empty backup
        // becomes "\n".
        if (!s.contains("\n")) {
            return s + "\n";
        }

        // trim start
        log.trace("Stripping empty lines from beginning of backup");
        while (!s.isEmpty() && s.charAt(0) == '\n') {
            s = s.substring(1);
        }

        // trim end
        log.trace("Stripping empty lines from ending of backup");
        while (!s.isEmpty() && s.charAt(s.length() - 1) == '\n') {
            s = s.substring(0, s.length() - 1);
        }
        // Exactly one '\n' is put back after all trailing ones were removed.
        return s + "\n";
    }
}
