package net.dravevan._new.application.sync.adapter.persistence.impl.repository;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.sync.adapter.persistence.impl.SyncPresetPreview;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.springframework.transaction.annotation.Transactional;

public interface SyncPresetRepositoryCustom {
    Optional<Long> getScheduleId(@NonNull Long syncPresetId);

    Long getScheduleUsage(@NonNull Long scheduleId);

    Optional<SyncPresetPreview> getPresetPreview(@NonNull Long presetId);

    Set<SyncPresetPreview> getPresetPreviews();

    Set<SyncPresetBase> getSyncPresetBaseByScheduleId(@NonNull Long scheduleId);

    Set<SyncPresetBase> getSyncPresetBaseByType(@NonNull ImporterType importerType);

    /**
     * Return ids of presets that contain sync rules for a zone that will be removed
     *
     * @param zoneId id of the zone about to be deleted
     * @return list of presets with sync rules referencing zone about to be deleted
     */
    @Transactional(readOnly = true)
    List<Long> getPresetIdsAffectedByZoneRemoval(@NonNull final Long zoneId);
}
