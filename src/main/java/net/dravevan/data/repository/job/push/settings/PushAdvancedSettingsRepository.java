/*
 * Spring Data repository for advanced push settings, combining base repository operations with the
 * custom preset and id lookups.
 */
package net.dravevan.data.repository.job.push.settings;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.push.PushAdvancedSettingsEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface PushAdvancedSettingsRepository extends BaseRepository<PushAdvancedSettingsEntity>, PushAdvancedSettingsRepositoryCustom {
}
