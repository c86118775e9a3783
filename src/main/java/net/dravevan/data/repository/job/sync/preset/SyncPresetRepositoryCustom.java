/*
 * Declares the sync-preset queries: existence and lookups by id, schedule, or default-schedule
 * tracking. It also covers schedule usage and id lookups, the last-sync-time update, the
 * lightweight SyncPresetBase and SyncPresetPreview projections, the presets affected when a zone
 * is removed, and counts per importer type. Most collection results are Sets; only the
 * zone-removal ids come back as a List.
 */
package net.dravevan.data.repository.job.sync.preset;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;
import net.dravevan.data.schema.schedule.ScheduleEntity;

public interface SyncPresetRepositoryCustom {

    /**
     * Returns a boxed Boolean, unlike isAtLeastOneScheduled, so callers that unbox it depend on
     * the implementation never returning null.
     */
    Boolean existsById(@NonNull final Long id);

    Optional<SyncPreset> findById(@NonNull final Long id);

    Set<SyncPreset> findAll();

    Set<SyncPreset> findAllByScheduleIsNotNull();

    Set<SyncPreset> findBySchedule(@NonNull final ScheduleEntity schedule);

    Set<SyncPreset> findByTrackDefaultScheduleIsTrue();

    boolean isAtLeastOneScheduled();

    void updateLastSyncTime(@NonNull final Long id, final long lastSyncTime);

    Optional<Long> getScheduleId(@NonNull final Long syncPresetId);

    Long getScheduleUsage(@NonNull final Long scheduleId);

    Set<SyncPresetBase> getSyncPresetBaseByScheduleId(@NonNull final Long scheduleId);

    Set<SyncPresetBase> getSyncPresetBaseByType(@NonNull final ImporterType importerType);

    Optional<SyncPresetPreview> getPresetPreview(@NonNull final Long syncPresetId);

    Set<SyncPresetPreview> getPresetPreviews();

    List<Long> getPresetIdsAffectedByZoneRemoval(@NonNull final Long zoneId);

    Long countByImporterType(@NonNull final ImporterType importerType);

}
