/*
 * Declares push-preset queries beyond the base repository: lookups by id, output group, schedule,
 * tag or identity; counts; previews and detail projections; run statistics; and pruning of
 * non-regular jobs by age or by count. Single-result lookups return Optional, so an absent preset
 * shows up as an empty Optional rather than null. Entity and preview collections come back as
 * sets, so elements that are equal under their type's equality appear only once.
 */
package net.dravevan.data.repository.job.push.preset;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDeviceForPresetProjection;

import org.springframework.data.domain.Pageable;

public interface PushPresetRepositoryCustom {
    Set<CustomPushPresetProjection> findCustomPresetPreviews(String pogSearch, Pageable pageable, @NonNull Long userId, List<Long> selectedTagIds, boolean customSwitch);

    long countNonRegularPushPresets();

    Optional<PushPresetEntity> findById(@NonNull Long id);

    Optional<PushPresetEntity> findByPushOutputGroupId(@NonNull Long pushOutputGroupId);

    Set<PushPresetEntity> findDefaultScheduleTrackingConfigs();

    Collection<PushPresetEntity> findAllByScheduleIsNotNull();

    Set<PushPresetEntity> findBySchedule(ScheduleEntity schedule);

    Set<PushPresetEntity> findAll();

    int countAllBySchedule(ScheduleEntity schedule);

    /**
     * Elements hash on every field including pushState. Setting a state with updatePushStatus
     * after the set is built changes an element's hash while it sits in the set.
     */
    Set<PushPresetPreviewProjection> getPresetPreviews(@NonNull Long id);

    Optional<PushPresetPreviewProjection> getPresetPreview(@NonNull Long presetId, @NonNull Long ownerId);

    Optional<CustomPushPresetProjection> getCustomPresetPreview(@NonNull Long presetId, String pogSearch, @NonNull Long userId);

    Optional<PushPresetDetailProjection> getPresetDetailProjection(@NonNull Long presetId, @NonNull Long ownerId);

    Optional<CustomPushPresetProjection> getCustomPresetDetailProjection(@NonNull Long presetId, String pogSearch, @NonNull Long userId);

    List<String> getDerivedPresetNames(@NonNull String presetName);

    Optional<PushPresetRunStatisticsModel> getPresetRunStatistics(@NonNull Long id);

    List<Long> findPushPresetsByTag(@NonNull Long tagId);

    Optional<PushPresetEntity> findCompletePresetByIdentity(@NonNull Identity uid);

    /**
     * Delete all non-regular push jobs created before a given time point
     * @param timePoint time point to use for deletion
     * @return set of IDs of jobs that were deleted
     */
    Set<Long> deleteNonRegularPushJobsCreatedBeforeTimePoint(Instant timePoint);

    /**
     * Delete all non-regular push jobs exceeding the given limit.
     * @param limit number of jobs to keep
     * @return set of IDs of jobs that were deleted
     */
    Set<Long> deleteNonRegularPushJobsExceedingAllowedJobsLimit(int limit);

    void updateFinishTime(Long jobId);

    /**
     * Pairs with countOutputGroupDevicesForPreset, which takes the same search, user and preset
     * filters without the Pageable and returns a long total.
     */
    List<OutputGroupDeviceForPresetProjection> findOutputGroupDevicesForPreset(String pogSearch, Pageable pageable, Long userId, Long presetId);

    long countOutputGroupDevicesForPreset(String pogSearch, Long userId, Long presetId);
}
