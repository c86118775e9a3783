/*
 * Declares the two custom lookups for advanced push settings: one by owning push preset, and one
 * by id wrapped in an Optional.
 */
package net.dravevan.data.repository.job.push.settings;

import java.util.Optional;

import net.dravevan.data.schema.job.push.PushAdvancedSettingsEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

public interface PushAdvancedSettingsRepositoryCustom {

    PushAdvancedSettingsEntity getByPushPreset(PushPresetEntity pushPreset);

    Optional<PushAdvancedSettingsEntity> findById(Long id);
}
