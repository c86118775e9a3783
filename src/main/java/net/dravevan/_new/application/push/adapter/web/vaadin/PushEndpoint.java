/*
 * Declares the web-facing contract for push work: managing presets and their targets, starting and
 * stopping pushes, and reading settings, previews, run statistics, output-group devices and
 * retention. Every method takes the acting DravevanUser alongside its command or id arguments, so
 * an implementation receives the caller with each request. Failures surface in three styles:
 * checked exceptions such as NotFoundException and OperationRunningException, a ListenableFuture
 * for both runPush variants, and Result wrappers for the retention methods. Paged listings come in
 * pairs, a getter taking a Pageable and a count taking the same id and filter, so callers can
 * total a listing and fetch it page by page.
 */
package net.dravevan._new.application.push.adapter.web.vaadin;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.CustomPushPresetProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.OutputGroupDeviceDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.OutputGroupDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushAdvancedSettingsDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetDetailedProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetPreviewProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetRunStatisticsDto;
import net.dravevan._new.application.push.use_case.GetUseCaseException;
import net.dravevan._new.application.push.use_case.device_analyse_target.AnalyseOutputGroupPossibleDeviceTargetsCommand;
import net.dravevan._new.application.push.use_case.device_analyse_target.OutputGroupPossibleDeviceTargetsAnalyse;
import net.dravevan._new.application.push.use_case.operation_start.RunPushCommand;
import net.dravevan._new.application.push.use_case.operation_start.RunPushOnOutputGroupCommand;
import net.dravevan._new.application.push.use_case.operation_stop.StopPushCommand;
import net.dravevan._new.application.push.use_case.preset_clone.ClonePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_create.CreatePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_delete.RemovePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_get.detailed.GetPushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_get.preview.GetPushPresetPreviewCommand;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListCommand;
import net.dravevan._new.application.push.use_case.preset_get.run_statistics.GetPushPresetRunStatisticsCommand;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDeviceForPresetProjection;
import net.dravevan._new.application.push.use_case.preset_push_target_add_device_or_tag.AddPushTargetCommand;
import net.dravevan._new.application.push.use_case.preset_push_target_add_output_group.SetOutputGroupDevicesAsPushTargetCommand;
import net.dravevan._new.application.push.use_case.preset_push_target_delete.RemovePushTargetCommand;
import net.dravevan._new.application.push.use_case.preset_rename.RenamePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_settings_get.GetPushAdvancedSettingsCommand;
import net.dravevan._new.application.push.use_case.preset_settings_update.UpdatePushAdvancedSettingsCommand;
import net.dravevan._new.application.push.use_case.preset_update.UpdatePushPresetCommand;
import net.dravevan._new.application.push.use_case.retention_update.PushRetentionUpdateCommand;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;

import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;

public interface PushEndpoint {

  /**
   * Creation and cloning declare only NotFoundException, whereas update, rename and remove also
   * declare OperationRunningException, so callers of those three must handle it as well.
   */
  long createPushPreset(@NonNull CreatePushPresetCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  void updatePushPreset(@NonNull UpdatePushPresetCommand cmd, @NonNull DravevanUser user) throws NotFoundException, OperationRunningException;

  void renamePushPreset(@NonNull RenamePushPresetCommand cmd, @NonNull DravevanUser user) throws NotFoundException, OperationRunningException;

  void removePushPreset(@NonNull RemovePushPresetCommand cmd, @NonNull DravevanUser user) throws OperationRunningException, NotFoundException;

  long clonePushPreset(@NonNull ClonePushPresetCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  void addPushTarget(@NonNull AddPushTargetCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  void removePushTarget(@NonNull RemovePushTargetCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  OutputGroupPossibleDeviceTargetsAnalyse analyseOutputGroupPossibleDeviceTargets(@NonNull AnalyseOutputGroupPossibleDeviceTargetsCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  void setPushPresetTarget(@NonNull SetOutputGroupDevicesAsPushTargetCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  /**
   * Both runPush overloads declare no checked exceptions, so a caller learns the outcome only
   * through the returned future or from unchecked exceptions.
   */
  ListenableFuture<Void> runPush(@NonNull RunPushCommand cmd, @NonNull DravevanUser user);

  ListenableFuture<Void> runPush(@NonNull RunPushOnOutputGroupCommand cmd, @NonNull DravevanUser user);

  /**
   * Stopping declares NotFoundException but not OperationRunningException, unlike the
   * preset-changing methods above.
   */
  void stopPush(@NonNull StopPushCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  /**
   * The settings update declares no checked exception, while the matching getter below declares
   * NotFoundException.
   */
  void updatePushAdvancedSettings(@NonNull UpdatePushAdvancedSettingsCommand cmd, @NonNull DravevanUser user);

  PushAdvancedSettingsDto getPushAdvancedSettings(@NonNull GetPushAdvancedSettingsCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  /**
   * The Set return carries no order, and elements that are equal by their equals method appear
   * once; the custom variant takes the same command type and returns a different projection.
   */
  Set<PushPresetPreviewProjectionDto> getPushPresetPreviews(@NonNull PushPresetPreviewListCommand cmd, @NonNull DravevanUser user);

  Set<CustomPushPresetProjectionDto> getCustomPushPresetPreviews(@NonNull PushPresetPreviewListCommand cmd, @NonNull DravevanUser user);

  /**
   * One command type serves both single-preview getters, and the detailed getters below likewise
   * share GetPushPresetCommand, so the same request can be answered in either projection.
   */
  PushPresetPreviewProjectionDto getPushPresetPreview(@NonNull GetPushPresetPreviewCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  CustomPushPresetProjectionDto getCustomPushPresetPreview(@NonNull GetPushPresetPreviewCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  PushPresetDetailedProjectionDto getPushPreset(@NonNull GetPushPresetCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  CustomPushPresetProjectionDto getCustomPushPreset(@NonNull GetPushPresetCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  PushPresetRunStatisticsDto getPushPresetRunStatistics(@NonNull GetPushPresetRunStatisticsCommand cmd, @NonNull DravevanUser user) throws NotFoundException;

  /**
   * The filter is not marked non-null, so callers may pass null; countOutputGroupDevices takes the
   * same id and filter and should match this listing's total across pages.
   */
  List<OutputGroupDeviceDto> getOutputGroupDevices(@NonNull Long outputGroupId, String filter, @NonNull Pageable pageable, @NonNull DravevanUser user) throws GetUseCaseException;

  int countOutputGroupDevices(@NonNull Long outputGroupId, String filter, @NonNull DravevanUser user) throws GetUseCaseException;

  /**
   * This variant takes only an output group id, returns the use-case projection type instead of a
   * web DTO, and declares no checked exception, unlike getOutputGroupDevices.
   */
  List<OutputGroupDeviceForPresetProjection> getOutputGroupDevicesForPreset(@NonNull Long outputGroupId, String filter, @NonNull Pageable pageable, @NonNull DravevanUser user);

  int countOutputGroupDevicesForPreset(@NonNull Long outputGroupId, String filter, @NonNull DravevanUser user);

  /**
   * Output groups are listed per preset id rather than per output group id, and paired with
   * countPushOutputGroups under the same filter.
   */
  List<OutputGroupDto> getPushOutputGroups(@NonNull Long presetId, String filter, @NonNull Pageable pageable, @NonNull DravevanUser user) throws GetUseCaseException;

  int countPushOutputGroups(@NonNull Long presetId, String filter, @NonNull DravevanUser user) throws GetUseCaseException;

  /**
   * Retention reads and updates return a Result instead of throwing, so callers must inspect the
   * wrapper for failure.
   */
  Result<PushRetention> getRetention(@NonNull DravevanUser user);

  Result<PushRetention> updateRetention(@NonNull PushRetentionUpdateCommand cmd, @NonNull DravevanUser user);

  /**
   * Starting retention takes no command, only the user, and returns its Long value inside a
   * Result.
   */
  Result<Long> startRetention(@NonNull DravevanUser user);
}
