/*
 * Persistence port for push presets and their output groups. It covers counting and listing output
 * groups and their devices, resolving target devices, and principal-scoped preset previews and
 * details. It also covers saving, updating and deleting presets and advanced settings, managing
 * device and tag targets, cloning, retention and run statistics. Depending on the method, a
 * missing record surfaces as an empty Optional, a checked NotFoundException or a Result. Lombok
 * inserts no null checks for @NonNull on abstract parameters, so each implementation must reject
 * nulls itself.
 */
package net.dravevan._new.application.push.adapter.persistence;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.DatabaseExceptionToResultConversionHandler;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.push.domain.PushPresetAdvancedSettingsModel;
import net.dravevan._new.application.push.domain.PushPresetModel;
import net.dravevan._new.application.push.use_case.device_analyse_target.OutputGroupPossibleDeviceTargetsAnalyse;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListCommand;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetGetCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupGetCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceGetCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceProjection;
import net.dravevan._new.application.Principal;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupProjection;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDeviceForPresetProjection;
import net.dravevan.data.repository.job.push.preset.PushPresetDetailProjection;
import net.dravevan.data.repository.job.push.preset.PushPresetPreviewProjection;
import net.dravevan.data.repository.job.push.preset.PushPresetRunStatisticsModel;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.push.PushRetention;

public interface PushPersistence {

    /**
     * Count and get methods come in pairs sharing a use case (this count matches the
     * OutputGroupGetCommand get), so a listing can combine a total with its entries.
     */
    long count(@NonNull OutputGroupCountCommand command);

    long count(@NonNull OutputGroupDeviceCountCommand request);

    List<OutputGroupDeviceProjection> get(@NonNull OutputGroupDeviceGetCommand command);

    List<PushOutputGroupProjection> get(@NonNull OutputGroupGetCommand command);

    /**
     * Unlike getAllPushOutputGroupTargets, this declares no NotFoundException, so reporting an
     * unknown preset id is left to the implementation.
     */
    Set<DeviceEntity> getAllPushTargets(@NonNull Long presetId);

    Set<DeviceEntity> getAllPushOutputGroupTargets(@NonNull Long outputGroupId) throws NotFoundException;

    /**
     * An absent preset comes back as an empty Optional rather than an exception.
     */
    Optional<PushPresetEntity> findPushPresetById(@NonNull Long presetId);

    Optional<PushPresetEntity> findPushPresetByOutputGroupId(@NonNull Long outputGroupId);

    Set<PushPresetPreviewProjection> getPresetPreviews(@NonNull Principal principal);

    Set<CustomPushPresetProjection> getCustomPresetPreviews(@NonNull PushPresetPreviewListCommand command,
                                                            List<Long> presetIds, boolean includeOutputGroups);

    Optional<PushPresetPreviewProjection> getPresetPreview(@NonNull Long presetId,
                                                           @NonNull Principal principal);

    Optional<CustomPushPresetProjection> getCustomPresetPreview(@NonNull Long presetId,
                                                                String customType,
                                                                @NonNull Principal principal);

    Optional<PushPresetDetailProjection> getPresetDetailProjection(@NonNull Long presetId,
                                                                   @NonNull Principal principal);

    Optional<CustomPushPresetProjection> getCustomPresetDetailProjection(@NonNull Long presetId,
                                                                         String customType,
                                                                         @NonNull Principal principal);

    Optional<PushPresetModel> getPreset(@NonNull Long presetId);

    Optional<PushPresetAdvancedSettingsModel> getPushAdvancedSettings(@NonNull Long presetId);

    /**
     * save returns the stored model, while the matching update returns only a Long and declares
     * NotFoundException.
     */
    PushPresetModel save(@NonNull PushPresetModel model);

    Long update(@NonNull PushPresetModel model) throws NotFoundException;

    /**
     * This update overload takes advanced settings and declares neither a return value nor a
     * checked exception.
     */
    void update(@NonNull PushPresetAdvancedSettingsModel settings);

    Long delete(@NonNull Long presetId) throws NotFoundException;

    int countScheduleUsage(@NonNull Long presetId) throws NotFoundException;

    /**
     * The four target methods take sets of ids, so duplicate ids collapse before reaching the
     * implementation, and each declares NotFoundException.
     */
    void addDeviceTargetsToPushPreset(@NonNull Long pushPresetId,
                                      @NonNull Set<Long> deviceIds) throws NotFoundException;

    void addTagTargetsToPushPreset(@NonNull Long pushPresetId,
                                   @NonNull Set<Long> tagIds) throws NotFoundException;

    void removeDeviceTargetsFromPreset(@NonNull Long pushPresetId,
                                       @NonNull Set<Long> deviceIds) throws NotFoundException;

    void removeTagTargetsFromPreset(@NonNull Long pushPresetId,
                                    @NonNull Set<Long> tagIds) throws NotFoundException;

    void setOutputGroupDevicesAsPushTarget(@NonNull Long outputGroupId,
                                           @NonNull Long pushPresetId) throws NotFoundException;

    /**
     * The two clone overloads differ only by the extra push schedule id; both return a Long.
     */
    Long clonePushPreset(@NonNull Long pushPresetId,
                         @NonNull String cloneName) throws NotFoundException;

    Long clonePushPreset(@NonNull Long pushPresetId,
                         @NonNull String cloneName,
                         @NonNull Long pushScheduleId) throws NotFoundException;

    OutputGroupPossibleDeviceTargetsAnalyse analyse(@NonNull Long presetId) throws NotFoundException;

    String getClonePresetName(@NonNull Long pushPresetId) throws NotFoundException;

    Long getDefaultScheduleId();

    Optional<PushPresetRunStatisticsModel> getPushPresetRunStatistics(@NonNull Long presetId);

    @DatabaseExceptionToResultConversionHandler
    Result<PushPresetModel> getCompletePushPreset(@NonNull Identity presetId);

    @DatabaseExceptionToResultConversionHandler
    Result<PushRetention> getPushRetention();

    void saveRetention(@NonNull PushRetention pushRetentionEntity);

    Result<Page<OutputGroupDeviceForPresetProjection>> findOutputGroupDevicesForPreset(OutputGroupDevicesForPresetGetCommand command);

    long countOutputGroupDevicesForPreset(OutputGroupDevicesForPresetCountCommand command);
}
