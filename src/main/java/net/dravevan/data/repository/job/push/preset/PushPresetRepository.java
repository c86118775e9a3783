package net.dravevan.data.repository.job.push.preset;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.push.PushPresetEntity;

import org.springframework.stereotype.Repository;

/**
 * Repository managing the {@link PushPresetEntity}.
 */
@Repository
public interface PushPresetRepository extends BaseRepository<PushPresetEntity>, PushPresetRepositoryCustom {
}
