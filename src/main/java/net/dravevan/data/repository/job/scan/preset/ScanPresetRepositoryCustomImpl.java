/*
 * Implements the custom ScanPreset query methods by forwarding each of the seven calls unchanged
 * to another ScanPresetRepositoryCustom given to the constructor, so results, including a null
 * from findById, and any exceptions come straight from that delegate.
 */
package net.dravevan.data.repository.job.scan.preset;

import java.util.Collection;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.schedule.ScheduleEntity;

/**
 * Custom ScanPreset repository implementation.
 * 
 */
public class ScanPresetRepositoryCustomImpl implements ScanPresetRepositoryCustom {

    @NonNull
    private final ScanPresetRepositoryCustom delegate;

    public ScanPresetRepositoryCustomImpl(@NonNull ScanPresetRepositoryCustom scanPresetRepositoryDefaultImpl) {
        this.delegate = scanPresetRepositoryDefaultImpl;
    }

    @Override
    public Set<ScanPreset> findAll() {
        return delegate.findAll();
    }

    @Override
    public boolean isAtLeastOneScheduled() {
        return delegate.isAtLeastOneScheduled();
    }

    @Override
    public Set<ScanPreset> findDefaultScheduleTrackingConfigs() {
        return delegate.findDefaultScheduleTrackingConfigs();
    }

    @Override
    public Set<ScanPreset> findBySchedule(ScheduleEntity schedule) {
        return delegate.findBySchedule(schedule);
    }

    @Override
    public ScanPreset findById(Long id) {
        return delegate.findById(id);
    }

    @Override
    public Collection<ScanPreset> findAllByScheduleIsNotNull() {
        return delegate.findAllByScheduleIsNotNull();
    }

    @Override
    public int countAllBySchedule(ScheduleEntity schedule) {
        return delegate.countAllBySchedule(schedule);
    }
}
