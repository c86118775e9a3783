package net.dravevan.data.repository.job.scan.preset;

import java.util.Collection;
import java.util.Set;

import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.schedule.ScheduleEntity;

/**
 * Custom ScanPreset repository interface.
 *
 */
public interface ScanPresetRepositoryCustom {

    /**
     * Find all scan presets.
     *
     * @return all scan presets
     */
    Set<ScanPreset> findAll();

    /**
     * Check if at least one scan preset is scheduled
     * 
     * @return true if at least one scan preset is scheduled, false otherwise
     */
    boolean isAtLeastOneScheduled();

    /**
     * Retrieves ScanPreset entities that have "trackDefaultSchedule" flag set
     *
     * @return all scan presets to which default schedule should be applied
     */
    Set<ScanPreset> findDefaultScheduleTrackingConfigs();

    /**
     * Find Scan presets by their schedule entity
     * 
     * @param schedule Schedule Entity
     * 
     * @return set of results
     */
    Set<ScanPreset> findBySchedule(ScheduleEntity schedule);

    /**
     * Find ScanPreset based on id
     *
     * @param id ScanPreset id
     * @return found entity
     */
    ScanPreset findById(Long id);

    /**
     * Get all scan presets with schedule defined.
     *
     * @return retrieved scan presets.
     */
    Collection<ScanPreset> findAllByScheduleIsNotNull();

    /**
     * Returns number of ScanPreset entities associated with provided schedule
     * 
     * @param schedule schedule for which to count scan presets
     * 
     * @return number of scan presets associated with provided schedule
     */
    int countAllBySchedule(ScheduleEntity schedule);

}
