/*
 * Fulfils the custom advanced-settings lookups by forwarding each call unchanged to another
 * PushAdvancedSettingsRepositoryCustom given at construction, such as the Querydsl-backed default
 * implementation; it adds no logic of its own.
 */
package net.dravevan.data.repository.job.push.settings;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.job.push.PushAdvancedSettingsEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

public class PushAdvancedSettingsRepositoryCustomImpl implements PushAdvancedSettingsRepositoryCustom {

    @NonNull
    private final PushAdvancedSettingsRepositoryCustom delegate;

    public PushAdvancedSettingsRepositoryCustomImpl(@NonNull PushAdvancedSettingsRepositoryCustom pushAdvancedSettingsRepositoryDefaultImpl) {
        this.delegate = pushAdvancedSettingsRepositoryDefaultImpl;
    }

    @Override
    public PushAdvancedSettingsEntity getByPushPreset(PushPresetEntity preset) {
        return delegate.getByPushPreset(preset);
    }

    @Override
    public Optional<PushAdvancedSettingsEntity> findById(Long id) {
        return delegate.findById(id);
    }
}
