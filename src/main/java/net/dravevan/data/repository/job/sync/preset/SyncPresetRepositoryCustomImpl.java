/*
 * Forwards each SyncPresetRepositoryCustom call unchanged to a delegate given at construction.
 * Under Spring Data's Impl naming convention, that lets SyncPresetRepository expose the delegate's
 * queries. The only behaviour added here comes from Lombok's @NonNull on parameters: null
 * arguments are rejected before they reach the delegate. Results, empty Optionals and exceptions
 * all come straight from the delegate.
 */
package net.dravevan.data.repository.job.sync.preset;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;
import net.dravevan.data.schema.schedule.ScheduleEntity;

public class SyncPresetRepositoryCustomImpl implements SyncPresetRepositoryCustom {

    // all calls are delegated to the default implementation
    @NonNull
    private final SyncPresetRepositoryCustom delegate;

    /**
     * Lombok inserts a null check for the parameter, so a missing delegate fails with
     * NullPointerException at construction rather than on the first call.
     */
    public SyncPresetRepositoryCustomImpl(@NonNull SyncPresetRepositoryCustom syncPresetRepositoryDefaultImpl) {
        this.delegate = syncPresetRepositoryDefaultImpl;
    }

    @Override
    public Boolean existsById(@NonNull Long id) {
        return delegate.existsById(id);
    }

    @Override
    public Optional<SyncPreset> findById(@NonNull Long id) {
        return delegate.findById(id);
    }

    @Override
    public Set<SyncPreset> findAll() {
        return delegate.findAll();
    }

    @Override
    public Set<SyncPreset> findAllByScheduleIsNotNull() {
        return delegate.findAllByScheduleIsNotNull();
    }

    @Override
    public Set<SyncPreset> findBySchedule(@NonNull ScheduleEntity schedule) {
        return delegate.findBySchedule(schedule);
    }

    @Override
    public Set<SyncPreset> findByTrackDefaultScheduleIsTrue() {
        return delegate.findByTrackDefaultScheduleIsTrue();
    }

    @Override
    public boolean isAtLeastOneScheduled() {
        return delegate.isAtLeastOneScheduled();
    }

    /**
     * Only id is null-checked; lastSyncTime is a primitive long, so it always has a value and is
     * passed on as given.
     */
    @Override
    public void updateLastSyncTime(@NonNull Long id, long lastSyncTime) {
        delegate.updateLastSyncTime(id, lastSyncTime);
    }

    @Override
    public Optional<Long> getScheduleId(@NonNull Long syncPresetId) {
        return delegate.getScheduleId(syncPresetId);
    }

    @Override
    public Long getScheduleUsage(@NonNull Long scheduleId) {
        return delegate.getScheduleUsage(scheduleId);
    }

    @Override
    public Set<SyncPresetBase> getSyncPresetBaseByScheduleId(@NonNull Long scheduleId) {
        return delegate.getSyncPresetBaseByScheduleId(scheduleId);
    }

    @Override
    public Set<SyncPresetBase> getSyncPresetBaseByType(@NonNull ImporterType importerType) {
        return delegate.getSyncPresetBaseByType(importerType);
    }

    @Override
    public Optional<SyncPresetPreview> getPresetPreview(@NonNull Long syncPresetId) {
        return delegate.getPresetPreview(syncPresetId);
    }

    @Override
    public Set<SyncPresetPreview> getPresetPreviews() {
        return delegate.getPresetPreviews();
    }

    @Override
    public List<Long> getPresetIdsAffectedByZoneRemoval(@NonNull Long zoneId) {
        return delegate.getPresetIdsAffectedByZoneRemoval(zoneId);
    }

    /**
     * The importerType check happens here, and the delegate receives only non-null types.
     */
    @Override
    public Long countByImporterType(@NonNull final ImporterType importerType) {
        return delegate.countByImporterType(importerType);
    }
}
