/*
 * Persistence port for sync presets: saving, deleting, loading full models or previews, resolving
 * schedule ids and reading zone access information per preset.
 */
package net.dravevan._new.application.sync.adapter.persistence;

import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.sync.adapter.persistence.impl.DomainSecurityInfo;
import net.dravevan._new.application.sync.adapter.persistence.impl.SyncPresetPreview;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;

public interface SyncPresetPersistence {

    SyncPresetModel save(@NonNull SyncPresetModel preset);

    void delete(@NonNull Long id);

    Optional<Long> getScheduleId(@NonNull Long syncPresetId);

    /**
     * Unlike getScheduleId, which may be empty for a preset, the default schedule id is returned
     * without an Optional.
     */
    Long getDefaultScheduleId();

    Optional<SyncPresetModel> getPreset(@NonNull Long syncPresetId);

    Optional<SyncPresetPreview> getPresetPreview(@NonNull Long syncPresetId);

    Set<SyncPresetPreview> getPresetPreviews();

    DomainSecurityInfo getDomainSecurityInfo(@NonNull Long syncPresetId);
}
