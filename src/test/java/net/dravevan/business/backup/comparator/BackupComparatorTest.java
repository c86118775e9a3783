package net.dravevan.business.backup.comparator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.business.backup.filters._static.text.TextBackupFilterHelper;
import net.dravevan.business.backup.filters.dynamic.UserDefinedDynamicFilterApplier;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.backup.filter.BackupFilterConditionType;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.core.backup.filter.FilterConstants;
import software.pritanor.core.backup.filter.RegexFilterApplier;
import software.pritanor.core_api.shared.BackupType;
import software.pritanor.core_api.shared.DeviceType;

/**
 * Backups are compared after the device type's filters and the user's filters have stripped their
 * dynamic content.
 */
class BackupComparatorTest {

    private static final String IOS_BACKUP = "Building configuration...\n"
            + "! Last configuration change at %s UTC Mon Mar 4 2024 by admin\n"
            + "!\n"
            + "hostname %s\n"
            + "ntp clock-period %s\n"
            + "end\n";

    private final CompositeBackupFilterRegistry registry = new CompositeBackupFilterRegistry();

    private static BackupEntity backup(BackupType type, String content) {
        BackupEntity backup = new BackupEntity();
        backup.setType(type);
        backup.setBytesBackup(content.getBytes(StandardCharsets.UTF_8));
        return backup;
    }

    private static BackupEntity ios(String time, String hostname, String clockPeriod) {
        return backup(BackupType.TEXT, String.format(IOS_BACKUP, time, hostname, clockPeriod));
    }

    private BackupComparator.BackupComparatorBuilder comparator(BackupEntity backup1, BackupEntity backup2) {
        return BackupComparator.builder()
                .backup1(backup1)
                .backup2(backup2)
                .compositeBackupFilterRegistry(registry)
                .deviceType(DeviceType.CISCO_IOS_ROUTER);
    }

    @Test
    void backupsThatDifferOnlyInDynamicContentAreEqual() {
        BackupEntity older = ios("10:15:01", "core-1", "17179869");
        BackupEntity newer = ios("11:42:59", "core-1", "17180002");

        assertTrue(comparator(older, newer).build().equalBackups());
        assertFalse(comparator(older, newer).ignoreDynamicContent(false).build().equalBackups());
        assertFalse(comparator(older, ios("11:42:59", "core-2", "17180002")).build().equalBackups());
    }

    @Test
    void userFiltersStripTheirLinesAfterTheDeviceTypeFilters() {
        BackupEntity older = backup(BackupType.TEXT, String.format(IOS_BACKUP, "10:15:01", "core-1", "1") + "uptime is 5 days\n");
        BackupEntity newer = backup(BackupType.TEXT, String.format(IOS_BACKUP, "10:16:01", "core-1", "1") + "uptime is 6 days\n");

        assertFalse(comparator(older, newer).build().equalBackups());
        assertTrue(comparator(older, newer)
                .ignoredFilters(Set.of(DeviceDynamicBackupFilterDto.builder()
                        .condition(BackupFilterConditionType.STARTS_WITH).text("uptime").build()))
                .build().equalBackups());
        assertTrue(comparator(older, newer)
                .ignoredFilters(Set.of(DeviceDynamicBackupFilterDto.builder()
                        .condition(BackupFilterConditionType.REGEX).text("uptime is (\\d+) days").build()))
                .build().equalBackups());
    }

    @Test
    void fortiosKeyBlocksAreFilteredOneByOne() {
        String config = "config vpn certificate local\n"
                + "    edit \"first\"\n"
                + "        set private-key \"-----BEGIN ENCRYPTED PRIVATE KEY-----\n%s\n-----END ENCRYPTED PRIVATE KEY-----\"\n"
                + "        set comments \"%s\"\n"
                + "    next\n"
                + "    edit \"second\"\n"
                + "        set private-key \"-----BEGIN ENCRYPTED PRIVATE KEY-----\n%s\n-----END ENCRYPTED PRIVATE KEY-----\"\n"
                + "    next\n"
                + "end\n";
        BackupEntity older = backup(BackupType.TEXT, String.format(config, "MIIa1", "lab", "MIIb1"));

        assertTrue(comparator(older, backup(BackupType.TEXT, String.format(config, "MIIa2", "lab", "MIIb2")))
                .deviceType(DeviceType.FORTINET_FORTIOS).build().equalBackups());
        assertFalse(comparator(older, backup(BackupType.TEXT, String.format(config, "MIIa1", "production", "MIIb1")))
                .deviceType(DeviceType.FORTINET_FORTIOS).build().equalBackups());
    }

    @Test
    void missingOrDifferentlyTypedBackupsAreNeverEqual() {
        BackupEntity text = ios("10:15:01", "core-1", "1");

        assertFalse(comparator(text, null).build().equalBackups());
        assertFalse(comparator(text, backup(BackupType.BINARY, String.format(IOS_BACKUP, "10:15:01", "core-1", "1")))
                .build().equalBackups());
        assertTrue(comparator(backup(BackupType.BINARY, "abc"), backup(BackupType.BINARY, "abc")).build().equalBackups());
        assertFalse(comparator(backup(BackupType.BINARY, "abc"), backup(BackupType.BINARY, "abd")).build().equalBackups());
    }

    @Nested
    class RegexFilterRules {

        @Test
        void onlyTheParentGroupsOfAMatchAreReplaced() {
            assertEquals("time <-filtered-> date <-filtered->\nrest",
                    RegexFilterApplier.apply("time 10:15 date 2024-03-04\nrest", "time ((\\d+):(\\d+)) date (\\S+)",
                            FilterConstants.FILTERED_CONTENT_REPRESENTATION));
        }

        @Test
        void aMatchWithoutMatchingGroupsIsReplacedWhole() {
            assertEquals("a <-filtered-> b <-filtered->",
                    RegexFilterApplier.apply("a x1 b x2", "x\\d|(y)", FilterConstants.FILTERED_CONTENT_REPRESENTATION));
            assertEquals("a  b ", RegexFilterApplier.apply("a x1 b x2", "x\\d", FilterConstants.DELETED_CONTENT_REPRESENTATION));
        }

        @Test
        void leadLineFiltersOnlyLookAtTheLeadingLines() {
            assertEquals("v <-filtered->\nv <-filtered->\nv 3\nv 4\n",
                    new TextBackupFilterHelper("v 1\nv 2\nv 3\nv 4\n").filterLeadLines(Pattern.compile("v (\\d)"), 2).getResult());
        }

        @Test
        void trailLineFiltersOnlyLookAtTheTrailingLines() {
            assertEquals("v 1\nv 2\nv <-filtered->\nv <-filtered->\n",
                    new TextBackupFilterHelper("v 1\nv 2\nv 3\nv 4\n").filterTrailLines(Pattern.compile("v (\\d)"), 2).getResult());
        }

        @Test
        void lineFiltersDropWholeLines() {
            UserDefinedDynamicFilterApplier endsWith = UserDefinedDynamicFilterApplier.builder()
                    .filteredTextRepresentation(FilterConstants.FILTERED_CONTENT_REPRESENTATION)
                    .filters(Set.of(DeviceDynamicBackupFilterDto.builder()
                            .condition(BackupFilterConditionType.ENDS_WITH).text("# temp").build()))
                    .build();

            assertEquals("keep\nalso keep\n", endsWith.filterDynamicContent("keep\ndrop # temp\nalso keep"));
        }
    }
}
