package net.dravevan.business.backup.comparator;

import java.util.Arrays;
import java.util.Set;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.backup.filters.dynamic.UserDefinedDynamicFilterApplier;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;

import software.pritanor.core.backup.filter.text.TextBackupFilterRegistry;
import software.pritanor.core_api.shared.DeviceType;

/**
 * Text backup comparator that uses text filters based on Device Type and user defined ones.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
final class TextBackupComparator {

  private final DeviceType deviceType;
  private final boolean ignoreDynamicContent;
  private final Set<DeviceDynamicBackupFilterDto> ignoredFilters;
  private final TextBackupFilterRegistry textBackupFilterRegistry;

  boolean compare(byte[] backup1, byte[] backup2) {
    if (ignoreDynamicContent) {
      // The platform default charset decodes both backups the same way, so they stay comparable.
      var sBackup1 = new String(backup1);
      var sBackup2 = new String(backup2);
      return compare(sBackup1, sBackup2);
    }

    // With filtering off, the raw bytes are compared and user-defined filters are ignored too.
    return Arrays.equals(backup1, backup2);
  }

  private boolean compare(String backup1, String backup2) {
    /* do Device Type and user defined filters step by step,
    first Device Type filters do their job and after that result is
    filtered by user defined dynamic filters */
    backup1 = textBackupFilterRegistry.filterDynamicContent(deviceType, backup1);
    backup2 = textBackupFilterRegistry.filterDynamicContent(deviceType, backup2);

    // Both backups go through one applier with the same marker text, so backups that differ only
    // in filtered parts can compare equal.
    var filterApplicator = UserDefinedDynamicFilterApplier.builder()
      .filteredTextRepresentation("<-filtered->")
      .filters(ignoredFilters)
      .build();

    backup1 = filterApplicator.filterDynamicContent(backup1);
    backup2 = filterApplicator.filterDynamicContent(backup2);

    return backup1.equals(backup2);
  }
}
