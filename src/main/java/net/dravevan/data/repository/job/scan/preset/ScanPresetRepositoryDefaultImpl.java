/*
 * Answers ScanPreset lookups with Querydsl through Spring's QuerydslRepositorySupport: listing
 * presets, filtering them by schedule or by the trackDefaultSchedule flag, and counting presets
 * per schedule. Queries returning presets with their schedule use a fetch join so the schedule
 * arrives in the same query; every method except findAllByScheduleIsNotNull runs read-only.
 */
package net.dravevan.data.repository.job.scan.preset;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.job.scan.QScanPreset;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.schedule.QScheduleEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Query DSL ScanPreset repository implementation.
 *
 */
@Repository
@Slf4j
public class ScanPresetRepositoryDefaultImpl extends QuerydslRepositorySupport implements ScanPresetRepositoryCustom {

    public ScanPresetRepositoryDefaultImpl() {
        super(ScanPreset.class);
    }

    @Transactional(readOnly = true)
    @Override
    public Set<ScanPreset> findAll() {
        // Collecting into a HashSet drops the query's order and keeps one element per group of
        // presets equal under ScanPreset's equals.
        return new HashSet<>(
                from(QScanPreset.scanPreset)
                        .fetch()
        );
    }

    @Transactional(readOnly = true)
    @Override
    public boolean isAtLeastOneScheduled() {
        // Counts every scheduled preset rather than stopping at the first; any count of one or
        // more gives true.
        long count = from(QScanPreset.scanPreset)
                .where(QScanPreset.scanPreset.schedule.isNotNull())
                .fetchCount();
        return count > 0;
    }

    @Transactional(readOnly = true)
    @Override
    public Set<ScanPreset> findDefaultScheduleTrackingConfigs() {
        // Presets whose flag is false or null fail the equality test and are left out.
        return new HashSet<>(
                from(QScanPreset.scanPreset)
                        .where(QScanPreset.scanPreset.trackDefaultSchedule.eq(true))
                        .fetch()
        );
    }

    @Override
    @Transactional(readOnly = true)
    public Set<ScanPreset> findBySchedule(ScheduleEntity schedule) {
        // The inner join drops presets without a schedule, and fetchJoin loads each matched
        // schedule with its preset.
        return new HashSet<>(
                from(QScanPreset.scanPreset)
                        .join(QScanPreset.scanPreset.schedule, QScheduleEntity.scheduleEntity)
                        .fetchJoin()
                        .where(QScanPreset.scanPreset.schedule.eq(schedule))
                        .fetch()
        );
    }

    @Override
    @Transactional(readOnly = true)
    public ScanPreset findById(Long id) {
        // fetchFirst returns null when no preset has this id.
        return from(QScanPreset.scanPreset)
                .where(QScanPreset.scanPreset.id.eq(id))
                .fetchFirst();
    }

    @Override
    @Transactional
    public Collection<ScanPreset> findAllByScheduleIsNotNull() {
        // The inner join already excludes presets with no schedule, so the isNotNull filter
        // narrows nothing further.
        return from(QScanPreset.scanPreset)
                .join(QScanPreset.scanPreset.schedule, QScheduleEntity.scheduleEntity)
                .fetchJoin()
                .where(QScanPreset.scanPreset.schedule.isNotNull())
                .fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public int countAllBySchedule(ScheduleEntity schedule) {
        // toIntExact throws ArithmeticException if the count exceeds Integer.MAX_VALUE instead of
        // truncating it.
        return Math.toIntExact(
                from(QScanPreset.scanPreset)
                        .where(QScanPreset.scanPreset.schedule.eq(schedule))
                        .fetchCount()
        );
    }
}
