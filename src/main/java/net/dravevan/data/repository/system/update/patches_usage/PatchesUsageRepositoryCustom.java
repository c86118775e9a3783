/*
 * Declares the by-group PatchesApplied lookup, which returns the entity or null instead of an
 * Optional.
 */
package net.dravevan.data.repository.system.update.patches_usage;

import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.PatchesApplied;

public interface PatchesUsageRepositoryCustom {

  PatchesApplied findByGroup(GroupEntity groupEntity);
}
