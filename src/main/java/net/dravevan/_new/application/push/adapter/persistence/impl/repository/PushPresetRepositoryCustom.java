/*
 * Declares the push preset queries that Spring Data cannot derive from method names. They cover
 * preview, detail and custom projections read for a Principal, run statistics, tag and
 * output-group-device lookups, and bulk clean-up of push jobs. The projection and command types in
 * the signatures come from the preset_get and preset_get_all_output_group_devices use cases, so
 * changes here must match what those use cases pass in and read back.
 */
package net.dravevan._new.application.push.adapter.persistence.impl.repository;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan._new.application.Principal;
import net.dravevan._new.application.push.domain.PushPresetRunStatisticsModel;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan._new.application.push.use_case.preset_get.detailed.PushPresetDetailProjection;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListCommand;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewProjection;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDeviceForPresetProjection;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetGetCommand;
import net.dravevan.schema.PushPreset;

public interface PushPresetRepositoryCustom {

    Set<PushPresetPreviewProjection> getPresetPreviews(
            @NonNull Principal principal);

    Set<CustomPushPresetProjection> getCustomPresetPreviews(
            @NonNull PushPresetPreviewListCommand command,
            List<Long> showAllIds, boolean canEditScripts);

    Optional<PushPresetPreviewProjection> getPresetPreview(
            @NonNull Long id,
            @NonNull Principal principal);

    Optional<CustomPushPresetProjection> getCustomPresetPreview(
            @NonNull Long id, String name,
            @NonNull Principal principal);

    Optional<PushPresetDetailProjection> getPresetDetailProjection(
            @NonNull Long id,
            @NonNull Principal principal);

    Optional<CustomPushPresetProjection> getCustomPresetDetailProjection(
            @NonNull Long id, String name,
            @NonNull Principal principal);

    List<String> getDerivedPresetNames(@NonNull String nodeGroup);

    Optional<PushPresetRunStatisticsModel> getPresetRunStatistics(
            @NonNull Long presetId);

    List<Long> findPushPresetsByTag(@NonNull Long tagId);

    Optional<PushPreset> findCompletePresetByIdentity(@NonNull Identity presetId);

    /**
     * Both clean-up variants report their result as a set of Long values; this one is bounded by a
     * creation-time limit, the next by a job count.
     */
    Set<Long> deleteNonRegularPushJobsCreatedBeforeTimePoint(Instant createTimeLimit);

    Set<Long> deleteNonRegularPushJobsExceedingAllowedJobsLimit(int allowedJobsLimit);

    void updateFinishTime(Long id);

    /**
     * Forms a find/count pair with countOutputGroupDevicesForPreset, and each of the two takes its
     * own command type.
     */
    List<OutputGroupDeviceForPresetProjection> findOutputGroupDevicesForPreset(
            OutputGroupDevicesForPresetGetCommand command);

    long countOutputGroupDevicesForPreset(OutputGroupDevicesForPresetCountCommand command);

}
