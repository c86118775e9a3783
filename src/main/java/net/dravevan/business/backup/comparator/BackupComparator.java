/*
 * Decides whether two stored backups are equal by checking that both exist and share a type. It
 * then hands their bytes to a binary or text comparator, built fresh on each call from the
 * matching filter registry. Instances come only from the generated builder, since the all-args
 * constructor is private.
 */
package net.dravevan.business.backup.comparator;

import java.util.Collections;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.schema.backup.BackupEntity;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.core_api.shared.BackupType;
import software.pritanor.core_api.shared.DeviceType;

/**
 * Entry point of backup comparison components.
 * <p>
 * Builder should be used for building {@link BackupComparator}.
 */
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class BackupComparator {

  /**
   * Either backup may be null; equalBackups then returns false rather than failing.
   */
  private final BackupEntity backup1;
  private final BackupEntity backup2;
  @NonNull
  private final CompositeBackupFilterRegistry compositeBackupFilterRegistry;
  @NonNull
  private final DeviceType deviceType;
  /**
   * Defaults to an empty set when the builder does not set it; these user-defined filters are
   * passed only to the text comparison.
   */
  @Builder.Default
  @NonNull
  private final Set<DeviceDynamicBackupFilterDto> ignoredFilters = Collections.emptySet();
  /**
   * Defaults to true, so device-type filtering is applied unless the builder turns it off.
   */
  @Builder.Default
  private final boolean ignoreDynamicContent = true;

  /**
   * Compares text or binary backups; backups that are missing or of different types are never equal.
   */
  public boolean equalBackups() {
    if ((backup1 == null) || (backup2 == null)) {
      return false;
    }

    // A type mismatch returns false before any filtering work is done.
    if (backup1.getType() != backup2.getType()) {
      return false;
    }

    var backupType = backup1.getType();

    if (backupType == BackupType.BINARY) {
      return new BinaryBackupComparator(deviceType,
        ignoreDynamicContent, compositeBackupFilterRegistry.getBinaryBackupFilterRegistry()).compare(backup1.getBytesBackup(), backup2.getBytesBackup());
    }

    if (backupType == BackupType.TEXT) {
      return new TextBackupComparator(deviceType,
        ignoreDynamicContent, ignoredFilters, compositeBackupFilterRegistry.getTextBackupFilterRegistry()).compare(backup1.getBytesBackup(), backup2.getBytesBackup());
    }

    // Any type other than BINARY or TEXT reaches this throw, and only after both backups were
    // found to share that type.
    throw new IllegalArgumentException("Comparison for backup type " + backupType + " not implemented");
  }

}
