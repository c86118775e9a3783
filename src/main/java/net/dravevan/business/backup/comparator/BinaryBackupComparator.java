package net.dravevan.business.backup.comparator;

import java.util.Arrays;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import software.pritanor.core.backup.filter.binary.BinaryBackupFilterRegistry;
import software.pritanor.core_api.shared.DeviceType;

/**
 * Binary backup comparator, uses Byte-to-Byte equality check.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
final class BinaryBackupComparator {

  private final DeviceType deviceType;
  private final boolean ignoreDynamicContent;
  private final BinaryBackupFilterRegistry binaryBackupFilterRegistry;

  /**
   * Compares the backups with Arrays.equals, after filtering dynamic content
   * by binary filters of the Device Type when that is enabled.
   */
  boolean compare(byte[] backup1, byte[] backup2) {
    // Both sides are filtered with the same device type, so they are compared on the same basis.
    if (ignoreDynamicContent) {
      backup1 = binaryBackupFilterRegistry.filterDynamicContent(deviceType, backup1);
      backup2 = binaryBackupFilterRegistry.filterDynamicContent(deviceType, backup2);
    }

    // Arrays.equals is true when both are null and false when only one is.
    return Arrays.equals(backup1, backup2);
  }

}
