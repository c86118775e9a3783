/*
 * Static helpers for collecting entity ids, packing backups into an in-memory zip, naming and
 * typing backup files, sorting entities by address and null-aware inequality. zipBackups uses the
 * extension and date helpers to name each entry, and sortByAddresses relies on the shared IPv4
 * pattern and the private numeric conversion. The shared date format is only used through clones.
 */
package net.dravevan.unsorted;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.NonNull;

import net.dravevan.common.ui.StringExtractor;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.backup.BackupEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ErrorHandler;

import software.pritanor.core_api.shared.BackupType;

public final class Util {

    /**
     * Duplicate ids collapse into one element, so the set can be smaller than the input; an empty
     * input gives an empty set.
     */
    public static Set<Long> toIds(@NonNull Collection<? extends AbstractEntity> entities) {
        Set<Long> ids = new HashSet<>(entities.size());
        for (AbstractEntity entity : entities) {
            ids.add(entity.getId());
        }
        return ids;
    }

    /**
     * Writes one entry per backup, in list order, into a zip held in memory and returns its bytes;
     * any exception raised on the way is wrapped in ZipException.
     */
    public static byte[] zipBackups(List<BackupEntity> backups, boolean replaceLineEnding) throws ZipException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(baos);

        try {
            int counter = 0;

            for (BackupEntity backup : backups) {
                // Names take the form Backup_<device address>_<yyyy-MM-dd_HH-mm>_<n>, plus .txt
                // for TEXT backups; the counter starts at 1 and keeps names distinct when one
                // device has several backups in the same minute.
                ZipEntry entry = new ZipEntry(String.format(
                        "Backup_%s_%s_%d" + determineFileExtensionForBackup(backup.getType()),
                        backup.getDevice().getAddress(),
                        formatBackupDate(backup),
                        ++counter));

                entry.setSize(backup.getBytesBackup().length);

                zos.putNextEntry(entry);

                byte[] backupBytes = backup.getBytesBackup();

                // Converts to CRLF only when the content holds no CRLF at all, so text already in
                // that form does not become CR CR LF; decoding and encoding both use the platform
                // default charset.
                if (replaceLineEnding) {
                    String backupString = new String(backupBytes);

                    if (!backupString.contains("\r\n")) {
                        backupBytes = new String(backupBytes).replace("\n", "\r\n").getBytes();
                    }
                }

                zos.write(backupBytes);
                zos.closeEntry();
            }

            zos.close();
        } catch (Exception e) {
            throw new ZipException(e);
        }

        return baos.toByteArray();
    }


    public static String determineFileExtensionForBackup(BackupType type) {
        return type.equals(BackupType.TEXT) ? ".txt" : "";
    }

    public static String determineMimeTypeForBackup(BackupType type) {
        return type.equals(BackupType.TEXT) ? "text/plain" : "application/octet-stream";
    }

    public static String formatBackupDate(BackupEntity backup) {
        // createTime is treated as seconds and scaled to milliseconds; the shared format is cloned
        // per call because SimpleDateFormat keeps mutable state and is not thread-safe.
        return ((SimpleDateFormat) DATE_FORMAT.clone()).format(new Date(backup.getCreateTime() * 1000));
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().contains("windows");
    }

    public static <T extends AbstractEntity> List<T> sortByAddresses(
            final Collection<T> entities,
            final boolean asc,
            final boolean ipFirst,
            final StringExtractor<T> extractor
    ) {
        List<T> ips = new ArrayList<>();
        List<T> fqdns = new ArrayList<>();

        entities.forEach(o ->
                (IPv4_PATTERN.matcher(extractor.extract(o)).matches() ? ips : fqdns).add(o)
        );

        Comparator<T> ipv4Cmp = Comparator.comparing(o -> Util.toNumeric(extractor.extract(o)));
        ips.sort(asc ? ipv4Cmp : ipv4Cmp.reversed());

        Comparator<T> fqdnCmp = (o, o2) -> extractor.extract(o).compareToIgnoreCase(
                extractor.extract(o2)
        );
        fqdns.sort(asc ? fqdnCmp : Collections.reverseOrder(fqdnCmp));

        return ipFirst ?
                Stream.concat(ips.stream(), fqdns.stream()).collect(Collectors.toList()) :
                Stream.concat(fqdns.stream(), ips.stream()).collect(Collectors.toList());
    }

    private static Long toNumeric(String ip) {
        try (Scanner sc = new Scanner(ip)) {
            sc.useDelimiter("\\.");
            return (sc.nextLong() << 24) + (sc.nextLong() << 16) + (sc.nextLong() << 8) + sc.nextLong();
        }
    }

    /**
     * Both null gives false, exactly one null gives true, and otherwise the result is the negation
     * of obj1.equals(obj2).
     */
    public static boolean notEquals(Object obj1, Object obj2) {
        return (Objects.nonNull(obj1) || Objects.nonNull(obj2)) &&
                (Objects.isNull(obj1) || !obj1.equals(obj2));
    }

    private Util() {
    }

    private static class LoggingErrorHandler implements ErrorHandler {

        private static final Logger log = LoggerFactory.getLogger(LoggingErrorHandler.class);

        @Override
        public void handleError(Throwable t) {
            log.error("Unexpected error occurred in scheduled task", t);
        }
    }

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
    /**
     * Anchored match of four dot-separated decimal octets from 0 to 255, allowing leading zeros
     * such as 010.
     */
    private static final Pattern IPv4_PATTERN =
            Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
}
