/*
 * Passes the by-group patches lookup unchanged to an injected PatchesUsageRepositoryCustom. The
 * constructor parameter is named after the Querydsl-backed default implementation bean.
 */
package net.dravevan.data.repository.system.update.patches_usage;

import lombok.NonNull;

import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.PatchesApplied;

public class PatchesUsageRepositoryCustomImpl implements PatchesUsageRepositoryCustom {

  @NonNull
  private final PatchesUsageRepositoryCustom delegate;

  /**
   * Lombok's null check on this parameter rejects a missing delegate with NullPointerException.
   */
  public PatchesUsageRepositoryCustomImpl(@NonNull PatchesUsageRepositoryCustom patchesUsageRepositoryDefaultImpl) {
    this.delegate = patchesUsageRepositoryDefaultImpl;
  }

  @Override
  public PatchesApplied findByGroup(GroupEntity groupEntity) {
    return delegate.findByGroup(groupEntity);
  }
}
