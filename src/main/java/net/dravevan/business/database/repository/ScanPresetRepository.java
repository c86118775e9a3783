/*
 * Queries scan presets by schedule and by whether they follow the default schedule, alongside the
 * shared group repository methods.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.Set;

import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.schema.Schedule;

import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface ScanPresetRepository extends BaseGroupRepository<ScanPreset> {

    Set<ScanPreset> findAll();

    /**
     * Yields true when the count of presets with a schedule is above zero, and false when none has
     * one.
     */
    @Query("SELECT CASE WHEN (COUNT(n) > 0) THEN TRUE ELSE FALSE END FROM ScanPreset n WHERE n.schedule IS NOT NULL")
    boolean isAtLeastOneScheduled();

    @Query("SELECT n FROM ScanPreset n WHERE n.trackDefaultSchedule = TRUE")
    Set<ScanPreset> findDefaultScheduleTrackingConfigs();

    Set<ScanPreset> findBySchedule(Schedule schedule);

    void delete(ScanPreset scanPreset);

    ScanPreset findById(Long id);

    /**
     * The entity graph fetches each preset's schedule in the same query, so reading it later needs
     * no extra select per preset.
     */
    @EntityGraph(attributePaths = {"schedule"})
    Collection<ScanPreset> findAllByScheduleIsNotNull();

    int countAllBySchedule(Schedule schedule);

}
