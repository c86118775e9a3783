/*
 * Spring Data repository for SyncPreset entities, joining BaseRepository with the custom preset
 * queries.
 */
package net.dravevan.data.repository.job.sync.preset;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;

import org.springframework.stereotype.Repository;

@Repository
public interface SyncPresetRepository extends BaseRepository<SyncPreset>, SyncPresetRepositoryCustom {
}
