/*
 * Storage contract for sync presets keyed by Long ids: save returns a model, and per-preset
 * lookups of the preset, its preview and its schedule id come back as Optional values.
 */
package software.pritanor.dravevan.nms.impl.adapter.persistence;

import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.repository.job.sync.preset.SyncPresetPreview;

import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfo;

public interface SyncPresetPersistence {

    SyncPresetModel save(@NonNull SyncPresetModel preset);

    void delete(@NonNull Long presetId);

    Optional<Long> getScheduleId(@NonNull Long presetId);

    /**
     * Unlike the per-preset schedule lookup, the default schedule id is returned without an
     * Optional.
     */
    Long getDefaultScheduleId();

    Optional<SyncPresetModel> getPreset(@NonNull Long presetId);

    Optional<SyncPresetPreview> getPresetPreview(@NonNull Long presetId);

    Set<SyncPresetPreview> getPresetPreviews();

    DomainSecurityInfo getDomainSecurityInfo(@NonNull Long presetId);
}
