/*
 * Spring Data repository for PatchesApplied records that adds the custom per-group lookup to the
 * base repository methods.
 */
package net.dravevan.data.repository.system.update.patches_usage;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.system.PatchesApplied;

import org.springframework.stereotype.Repository;

@Repository
public interface PatchesUsageRepository extends BaseRepository<PatchesApplied>, PatchesUsageRepositoryCustom {
}
