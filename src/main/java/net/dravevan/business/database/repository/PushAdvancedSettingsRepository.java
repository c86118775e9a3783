/*
 * Stores advanced push settings tied to push presets. Deletes every settings row of a preset,
 * fetches the one for a preset, finds by id and counts.
 */
package net.dravevan.business.database.repository;

import java.util.Optional;

import net.dravevan.schema.PushAdvancedSettings;
import net.dravevan.schema.PushPreset;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface PushAdvancedSettingsRepository extends BaseRepository<PushAdvancedSettings> {

    void deleteAllByPushPreset(PushPreset pushPreset);

    PushAdvancedSettings getByPushPreset(PushPreset pushPreset);

    Optional<PushAdvancedSettings> findById(Long id);

    long count();

}
