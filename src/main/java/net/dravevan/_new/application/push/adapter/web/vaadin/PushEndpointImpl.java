/*
 * Adapts the web layer's push-preset requests onto one application use case per operation. Every
 * method logs who asked, delegates to its use case and returns the result; reads are mapped into
 * web DTOs through ModelMapper. Most changes to a preset or its targets then publish a Spring
 * application event carrying the preset id, and that happens only after the use case returned
 * normally, so a thrown exception means no event. Starting or stopping a push and the retention
 * calls publish nothing. The class holds no mutable state: all collaborators are final fields
 * supplied once through the Lombok builder.
 */
package net.dravevan._new.application.push.adapter.web.vaadin;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.ExecutorInfo;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.CustomPushPresetProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.OutputGroupDeviceDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.OutputGroupDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushAdvancedSettingsDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetDetailedProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetPreviewProjectionDto;
import net.dravevan._new.application.push.adapter.web.vaadin.dto.PushPresetRunStatisticsDto;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushAdvancedSettingsUpdateEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetClonedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetClonedWithOutputGroupEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetCreatedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetRemovedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushPresetUpdatedEvent;
import net.dravevan._new.application.push.adapter.web.vaadin.event.PushTargetsChangedEvent;
import net.dravevan._new.application.push.domain.PushPresetAdvancedSettingsModel;
import net.dravevan._new.application.push.use_case.GetUseCaseException;
import net.dravevan._new.application.push.use_case.device_analyse_target.AnalyseOutputGroupPossibleDeviceTargetsCommand;
import net.dravevan._new.application.push.use_case.device_analyse_target.AnalyseOutputGroupPossibleDeviceTargetsUseCase;
import net.dravevan._new.application.push.use_case.device_analyse_target.OutputGroupPossibleDeviceTargetsAnalyse;
import net.dravevan._new.application.push.use_case.operation_start.RunPushCommand;
import net.dravevan._new.application.push.use_case.operation_start.RunPushOnOutputGroupCommand;
import net.dravevan._new.application.push.use_case.operation_start.RunPushUseCase;
import net.dravevan._new.application.push.use_case.operation_stop.StopPushCommand;
import net.dravevan._new.application.push.use_case.operation_stop.StopPushUseCase;
import net.dravevan._new.application.push.use_case.preset_clone.ClonePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_clone.ClonePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_create.CreatePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_create.CreatePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_delete.RemovePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_delete.RemovePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan._new.application.push.use_case.preset_get.detailed.GetPushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_get.detailed.GetPushPresetUseCase;
import net.dravevan.data.repository.job.push.preset.PushPresetDetailProjection;
import net.dravevan._new.application.push.use_case.preset_get.preview.GetPushPresetPreviewCommand;
import net.dravevan._new.application.push.use_case.preset_get.preview.GetPushPresetPreviewUseCase;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListCommand;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListUseCase;
import net.dravevan._new.application.push.use_case.preset_get.run_statistics.GetPushPresetRunStatisticsCommand;
import net.dravevan._new.application.push.use_case.preset_get.run_statistics.GetPushPresetRunStatisticsUseCase;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDeviceForPresetProjection;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetGetCommand;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetGetUseCase;
import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupGetCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupGetUseCase;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupProjection;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceCountCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceGetCommand;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceGetUseCase;
import net.dravevan._new.application.push.use_case.preset_push_target_add_device_or_tag.AddPushTargetCommand;
import net.dravevan._new.application.push.use_case.preset_push_target_add_device_or_tag.AddPushTargetUseCase;
import net.dravevan._new.application.push.use_case.preset_push_target_add_output_group.SetOutputGroupDevicesAsPushTargetCommand;
import net.dravevan._new.application.push.use_case.preset_push_target_add_output_group.SetOutputGroupDevicesAsPushTargetUseCase;
import net.dravevan._new.application.push.use_case.preset_push_target_delete.RemovePushTargetCommand;
import net.dravevan._new.application.push.use_case.preset_push_target_delete.RemovePushTargetUseCase;
import net.dravevan._new.application.push.use_case.preset_rename.RenamePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_rename.RenamePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_settings_get.GetPushAdvancedSettingsCommand;
import net.dravevan._new.application.push.use_case.preset_settings_get.GetPushAdvancedSettingsUseCase;
import net.dravevan._new.application.push.use_case.preset_settings_update.UpdatePushAdvancedSettingsCommand;
import net.dravevan._new.application.push.use_case.preset_settings_update.UpdatePushAdvancedSettingsUseCase;
import net.dravevan._new.application.push.use_case.preset_update.UpdatePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_update.UpdatePushPresetUseCase;
import net.dravevan._new.application.push.use_case.retention_get.PushRetentionGetUseCase;
import net.dravevan._new.application.push.use_case.retention_start.PushRetentionStartUseCase;
import net.dravevan._new.application.push.use_case.retention_update.PushRetentionUpdateCommand;
import net.dravevan._new.application.push.use_case.retention_update.PushRetentionUpdateUseCase;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;

import org.modelmapper.ModelMapper;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;

@Slf4j
@Builder
public final class PushEndpointImpl implements PushEndpoint {

    /**
     * Announces preset and target changes to listeners in the application context. Each publishing
     * method calls it as its last step before returning.
     */
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final CreatePushPresetUseCase createPushPresetUseCase;

    @NonNull
    private final UpdatePushPresetUseCase updatePushPresetUseCase;

    @NonNull
    private final RenamePushPresetUseCase renamePushPresetUseCase;

    @NonNull
    private final RemovePushPresetUseCase removePushPresetUseCase;

    @NonNull
    private final ClonePushPresetUseCase clonePushPresetUseCase;

    @NonNull
    private final AddPushTargetUseCase addPushTargetUseCase;

    @NonNull
    private final RemovePushTargetUseCase removePushTargetUseCase;

    /**
     * Backs the only preparatory query that is returned to the caller as the use case's own type,
     * with no DTO mapping.
     */
    @NonNull
    private final AnalyseOutputGroupPossibleDeviceTargetsUseCase analyseOutputGroupPossibleDeviceTargetsUseCase;

    @NonNull
    private final SetOutputGroupDevicesAsPushTargetUseCase setOutputGroupDevicesAsPushTargetUseCase;

    @NonNull
    private final RunPushUseCase runPushUseCase;

    @NonNull
    private final StopPushUseCase stopPushUseCase;

    @NonNull
    private final OutputGroupGetUseCase outputGroupGetUseCase;

    /**
     * Serves both the paged device fetch and its matching count for a single output group.
     */
    @NonNull
    private final OutputGroupDeviceGetUseCase getOutputGroupDeviceUseCase;

    /**
     * Returns its pages wrapped in a Result, unlike the output-group use cases, which return lists
     * or throw.
     */
    @NonNull
    private final OutputGroupDevicesForPresetGetUseCase outputGroupDevicesForPresetGetUseCase;

    @NonNull
    private final UpdatePushAdvancedSettingsUseCase updatePushAdvancedSettingsUseCase;

    @NonNull
    private final GetPushAdvancedSettingsUseCase getPushAdvancedSettingsUseCase;

    @NonNull
    private final PushPresetPreviewListUseCase pushPresetPreviewListUseCase;

    @NonNull
    private final GetPushPresetPreviewUseCase getPushPresetPreviewUseCase;

    @NonNull
    private final GetPushPresetUseCase getPushPresetUseCase;

    @NonNull
    private final GetPushPresetRunStatisticsUseCase getPushPresetRunStatisticsUseCase;

    @NonNull
    private final PushRetentionGetUseCase pushRetentionGetUseCase;

    @NonNull
    private final PushRetentionUpdateUseCase pushRetentionUpdateUseCase;

    @NonNull
    private final PushRetentionStartUseCase pushRetentionStartUseCase;

    /**
     * Turns domain models and repository projections into the web DTOs by copying their
     * properties. It is used by every read except the analysis, the devices-for-preset list and
     * the retention calls.
     */
    @NonNull
    private final ModelMapper modelMapper;


    /**
     * The id the use case returns is both the event payload and the return value. If creation
     * throws NotFoundException, no PushPresetCreatedEvent is published.
     */
    @Override
    public long createPushPreset(@NonNull final CreatePushPresetCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.info("Creating push preset, command = '{}', user = '{}'", command, dravevanUser);

        final long pushPresetId = this.createPushPresetUseCase.createPushPreset(command);

        log.info("Push preset created");

        this.eventPublisher.publishEvent(new PushPresetCreatedEvent(pushPresetId));

        return pushPresetId;
    }

    /**
     * The event id comes from the command, not from the use case, so listeners get the id the
     * caller asked to update.
     */
    @Override
    public void updatePushPreset(@NonNull final UpdatePushPresetCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException, OperationRunningException {
        log.info("Updating push preset, command = '{}', user = '{}'", command, dravevanUser);

        this.updatePushPresetUseCase.updatePushPreset(command);

        log.info("Push preset updated");

        this.eventPublisher.publishEvent(new PushPresetUpdatedEvent(command.getPushPresetId()));
    }

    /**
     * Publishes the same PushPresetUpdatedEvent as a full update, so listeners react to a rename
     * exactly as they would to any other change.
     */
    @Override
    public void renamePushPreset(@NonNull final RenamePushPresetCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException, OperationRunningException {
        log.info("Renaming push preset, command = '{}', user = '{}'", command, dravevanUser);

        this.renamePushPresetUseCase.renamePushPreset(command);

        log.info("Push preset renamed");

        this.eventPublisher.publishEvent(new PushPresetUpdatedEvent(command.getPushPresetId()));
    }

    /**
     * The removal event is published after the use case returned. Listeners therefore receive an
     * id whose preset no longer exists.
     */
    @Override
    public void removePushPreset(@NonNull final RemovePushPresetCommand command, @NonNull final DravevanUser dravevanUser) throws OperationRunningException, NotFoundException {
        log.info("Removing push preset, command = '{}', user = '{}'", command, dravevanUser);

        this.removePushPresetUseCase.removePreset(command);

        log.info("Push preset removed");

        this.eventPublisher.publishEvent(new PushPresetRemovedEvent(command.getPushPresetId()));
    }

    /**
     * The event carries the id of the new copy returned by the use case, not the id of the source
     * preset.
     */
    @Override
    public long clonePushPreset(@NonNull final ClonePushPresetCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.info("Cloning push preset, command = '{}', user = '{}'", command, dravevanUser);

        final long pushPresetId = this.clonePushPresetUseCase.clonePushPreset(command);

        log.info("Push preset cloned");

        // The event type depends only on whether the command names an output group. For example,
        // outputGroupId 5 gives PushPresetClonedWithOutputGroupEvent for the new id, while null
        // gives PushPresetClonedEvent.
        if (command.getOutputGroupId() != null) {
            this.eventPublisher.publishEvent(new PushPresetClonedWithOutputGroupEvent(pushPresetId));
        } else {
            this.eventPublisher.publishEvent(new PushPresetClonedEvent(pushPresetId));
        }

        return pushPresetId;
    }

    /**
     * Adding targets, removing targets and setting output-group devices as targets all end in the
     * same PushTargetsChangedEvent, keyed by the command's preset id.
     */
    @Override
    public void addPushTarget(@NonNull final AddPushTargetCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.info("Adding push targets, command = '{}', user = '{}'", command, dravevanUser);

        this.addPushTargetUseCase.addPushTarget(command);

        log.info("Push targets added");

        this.eventPublisher.publishEvent(new PushTargetsChangedEvent(command.getPushPresetId()));
    }

    @Override
    public void removePushTarget(@NonNull final RemovePushTargetCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.info("Removing push targets, command = '{}', user = '{}'", command, dravevanUser);

        this.removePushTargetUseCase.removePushTarget(command);

        log.info("Push targets removed");

        this.eventPublisher.publishEvent(new PushTargetsChangedEvent(command.getPushPresetId()));
    }

    /**
     * A read-only query: nothing is published and the analysis object is returned as the use case
     * built it.
     */
    @Override
    public OutputGroupPossibleDeviceTargetsAnalyse analyseOutputGroupPossibleDeviceTargets(@NonNull final AnalyseOutputGroupPossibleDeviceTargetsCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.info("Analyzing output group's possible device targets, command = '{}', user = '{}'", command, dravevanUser);

        return this.analyseOutputGroupPossibleDeviceTargetsUseCase.analyse(command);
    }

    /**
     * Like addPushTarget, the event fires only once the use case has stored the output group's
     * devices as targets without throwing.
     */
    @Override
    public void setPushPresetTarget(@NonNull final SetOutputGroupDevicesAsPushTargetCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.info("Settings push targets, command = '{}', user = '{}'", command, dravevanUser);

        this.setOutputGroupDevicesAsPushTargetUseCase.setOutputGroupDevicesAsPushTarget(command);

        log.info("Push targets set");

        this.eventPublisher.publishEvent(new PushTargetsChangedEvent(command.getPushPresetId()));
    }

    /**
     * Returns the use case's future without waiting on it, so completion or failure of the push
     * reaches the caller through that future. No event is published here. The ExecutorInfo records
     * the caller's username and the IP address their origin reports as most valuable.
     */
    @Override
    public ListenableFuture<Void> runPush(@NonNull final RunPushCommand command, @NonNull final DravevanUser dravevanUser) {
        log.info("Running push, command = '{}', user = '{}'", command, dravevanUser);

        return this.runPushUseCase
                .runPush(
                        command,
                        ExecutorInfo.builder()
                                .executor(dravevanUser.getUsername())
                                .ipAddress(dravevanUser.getUserOrigin().getMostValuableIpAddress())
                                .build()
                );
    }

    /**
     * This overload differs from the other only in the command type, which selects the use case
     * overload for running on an output group. The executor info is built the same way.
     */
    @Override
    public ListenableFuture<Void> runPush(@NonNull final RunPushOnOutputGroupCommand command, @NonNull final DravevanUser dravevanUser) {
        log.info("Running push, command = '{}', user = '{}'", command, dravevanUser);

        return this.runPushUseCase
                .runPush(
                        command,
                        ExecutorInfo.builder()
                                .executor(dravevanUser.getUsername())
                                .ipAddress(dravevanUser.getUserOrigin().getMostValuableIpAddress())
                                .build()
                );
    }

    /**
     * Neither publishes an event nor logs completion, so a stop appears in the log only as the
     * request line.
     */
    @Override
    public void stopPush(@NonNull final StopPushCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.info("Stopping push, command = '{}', user = '{}'", command, dravevanUser);

        this.stopPushUseCase.stopPush(command);
    }

    /**
     * Declares no checked exception, unlike the other preset updates. The event is keyed by
     * command.getId(), read after the use case returns.
     */
    @Override
    public void updatePushAdvancedSettings(@NonNull final UpdatePushAdvancedSettingsCommand command, @NonNull final DravevanUser dravevanUser) {
        log.info("Updating push advanced settings, command = '{}', user = '{}'", command, dravevanUser);

        this.updatePushAdvancedSettingsUseCase.updatePushAdvancedSettings(command);

        log.info("Push advanced settings updated");

        this.eventPublisher.publishEvent(new PushAdvancedSettingsUpdateEvent(command.getId()));
    }

    /**
     * The use case returns the domain settings model, and only the mapped DTO leaves this method.
     */
    @Override
    public PushAdvancedSettingsDto getPushAdvancedSettings(@NonNull final GetPushAdvancedSettingsCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.debug("User '{}' - '{}' is fetching push preset advanced settings with command {}", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        final PushPresetAdvancedSettingsModel pushAdvancedSettings = this.getPushAdvancedSettingsUseCase.getPushAdvancedSettings(command);

        return this.modelMapper.map(pushAdvancedSettings, PushAdvancedSettingsDto.class);
    }

    /**
     * Collecting into a LinkedHashSet keeps the use case's order and drops any mapped DTO equal to
     * an earlier one under the DTO's equals. For example, if A, B, C come back in that order, the
     * set iterates A, B, C.
     */
    @Override
    public Set<PushPresetPreviewProjectionDto> getPushPresetPreviews(@NonNull final PushPresetPreviewListCommand command, @NonNull final DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is fetching previews for push presets.", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());

        return this.pushPresetPreviewListUseCase.list(command).stream()
                .map(pushPresetPreview -> this.modelMapper.map(pushPresetPreview, PushPresetPreviewProjectionDto.class))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Same shape as getPushPresetPreviews, but it reads the use case's custom list and maps into
     * the custom projection DTO.
     */
    @Override
    public Set<CustomPushPresetProjectionDto> getCustomPushPresetPreviews(@NonNull final PushPresetPreviewListCommand command, @NonNull final DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is fetching custom previews for push preset.", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());

        return this.pushPresetPreviewListUseCase.customList(command).stream()
                .map(pushPresetPreview -> this.modelMapper.map(pushPresetPreview, CustomPushPresetProjectionDto.class))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * A missing preset surfaces as the use case's NotFoundException, so this method never returns
     * null for that case.
     */
    @Override
    public PushPresetPreviewProjectionDto getPushPresetPreview(@NonNull final GetPushPresetPreviewCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.debug("User '{}' - '{}' is fetching previews for push presets.", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());

        return this.modelMapper.map(this.getPushPresetPreviewUseCase.get(command), PushPresetPreviewProjectionDto.class);
    }

    /**
     * Uses the use case's custom variant of the single-preview lookup. As with
     * getPushPresetPreview, a missing preset propagates as NotFoundException.
     */
    @Override
    public CustomPushPresetProjectionDto getCustomPushPresetPreview(@NonNull final GetPushPresetPreviewCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.debug("User '{}' - '{}' is fetching previews for push presets.", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());

        return this.modelMapper.map(this.getPushPresetPreviewUseCase.getCustom(command), CustomPushPresetProjectionDto.class);
    }

    /**
     * The repository's detail projection is mapped here, so the web layer receives only the DTO
     * type.
     */
    @Override
    public PushPresetDetailedProjectionDto getPushPreset(@NonNull final GetPushPresetCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.debug("User '{}' - '{}' is fetching push preset with command {}", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        final PushPresetDetailProjection pushPresetDetailProjection = this.getPushPresetUseCase.get(command);

        return this.modelMapper.map(pushPresetDetailProjection, PushPresetDetailedProjectionDto.class);
    }

    /**
     * Reads the custom detailed projection from the same use case and maps it into the custom DTO.
     */
    @Override
    public CustomPushPresetProjectionDto getCustomPushPreset(@NonNull final GetPushPresetCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.debug("User '{}' - '{}' is fetching push preset with command {}", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        final CustomPushPresetProjection pushPresetDetailProjection = this.getPushPresetUseCase.getCustom(command);

        return this.modelMapper.map(pushPresetDetailProjection, CustomPushPresetProjectionDto.class);
    }

    /**
     * Statistics come back from the use case and are converted in one mapping step. A
     * NotFoundException from the use case propagates to the caller.
     */
    @Override
    public PushPresetRunStatisticsDto getPushPresetRunStatistics(@NonNull final GetPushPresetRunStatisticsCommand command, @NonNull final DravevanUser dravevanUser) throws NotFoundException {
        log.debug("User '{}' - '{}' is fetching push preset run statistics with command {}", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        return this.modelMapper.map(this.getPushPresetRunStatisticsUseCase.get(command), PushPresetRunStatisticsDto.class);
    }

    @Override
    public List<OutputGroupDeviceDto> getOutputGroupDevices(@NonNull final Long outputGroupId, final String searchText, @NonNull final Pageable pageable, @NonNull final DravevanUser dravevanUser) throws GetUseCaseException {
        return this.getOutputGroupDeviceUseCase
                .get(
                        OutputGroupDeviceGetCommand.builder()
                                .outputGroupId(outputGroupId)
                                .searchText(searchText)
                                .pageable(pageable)
                                .accountId(dravevanUser.getAccount().getId())
                                .build()
                )
                .stream()
                .map(entity -> this.modelMapper.map(entity, OutputGroupDeviceDto.class))
                .collect(Collectors.toCollection(LinkedList::new));
    }

    /**
     * Uses the same output group, search text and account as getOutputGroupDevices but no
     * Pageable, so callers can size a paged view from it. The use case's count is cast to int.
     */
    @Override
    public int countOutputGroupDevices(@NonNull final Long outputGroupId, final String searchText, @NonNull final DravevanUser dravevanUser) throws GetUseCaseException {
        return (int) this.getOutputGroupDeviceUseCase
                .count(
                        OutputGroupDeviceCountCommand.builder()
                                .outputGroupId(outputGroupId)
                                .searchText(searchText)
                                .accountId(dravevanUser.getAccount().getId())
                                .build()
                );
    }

    /**
     * Unlike the other device queries, this returns the use case's projections without DTO mapping
     * and declares no checked exception, because failures arrive inside a Result.
     */
    @Override
    public List<OutputGroupDeviceForPresetProjection> getOutputGroupDevicesForPreset(@NonNull final Long presetId, final String searchText, @NonNull final Pageable pageable, @NonNull final DravevanUser dravevanUser) {
        final Result<Page<OutputGroupDeviceForPresetProjection>> result =
                this.outputGroupDevicesForPresetGetUseCase
                        .list(
                                OutputGroupDevicesForPresetGetCommand.builder()
                                        .presetId(presetId)
                                        .searchText(searchText)
                                        .pageable(pageable)
                                        .accountId(dravevanUser.getAccount().getId())
                                        .build()
                        );

        // On success only the list of the returned page is handed back. Any other information the
        // Page carries stays here.
        if (result.isSuccess()) {
            return result.get().getList();
        } else {
            // A failed Result is logged with its detail and turned into an empty list, so callers
            // can iterate the return value without a null check.
            log.error("Fetching output group devices for preset with id = '{}' failed, result = '{}'", presetId, result);
            return new LinkedList<>();
        }
    }

    /**
     * Counts with the same preset, search text and account filter as
     * getOutputGroupDevicesForPreset. The count is not wrapped in a Result, so any failure
     * propagates directly.
     */
    @Override
    public int countOutputGroupDevicesForPreset(@NonNull final Long presetId, final String searchText, @NonNull final DravevanUser dravevanUser) {
        return (int) this.outputGroupDevicesForPresetGetUseCase
                .count(
                        OutputGroupDevicesForPresetCountCommand.builder()
                                .presetId(presetId)
                                .searchText(searchText)
                                .accountId(dravevanUser.getAccount().getId())
                                .build()
                );
    }

    /**
     * Output groups are filtered by preset, optional search text and the caller's account, then
     * mapped to OutputGroupDto in the use case's order.
     */
    @Override
    public List<OutputGroupDto> getPushOutputGroups(@NonNull final Long pushPresetId, final String searchText, @NonNull final Pageable pageable, @NonNull final DravevanUser dravevanUser) throws GetUseCaseException {
        log.debug("User '{}' - '{}' is fetching push output groups for preset with id = '{}'", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), pushPresetId);

        final List<PushOutputGroupProjection> pushOutputGroups = this.outputGroupGetUseCase.get(
                OutputGroupGetCommand.builder()
                        .pushPresetId(pushPresetId)
                        .searchText(searchText)
                        .pageable(pageable)
                        .accountId(dravevanUser.getAccount().getId())
                        .build()
        );

        return pushOutputGroups
                .stream()
                .map(pushOutputGroup -> this.modelMapper.map(pushOutputGroup, OutputGroupDto.class))
                .collect(Collectors.toCollection(LinkedList::new));
    }

    /**
     * Matches the filter of getPushOutputGroups without paging. The use case's count is cast to
     * int before it is returned.
     */
    @Override
    public int countPushOutputGroups(@NonNull final Long pushPresetId, final String searchText, @NonNull final DravevanUser dravevanUser) throws GetUseCaseException {
        return (int) this.outputGroupGetUseCase
                .count(
                        OutputGroupCountCommand.builder()
                                .pushPresetId(pushPresetId)
                                .searchText(searchText)
                                .accountId(dravevanUser.getAccount().getId())
                                .build()
                );
    }

    /**
     * The user is used only in the log line; the retention lookup itself takes no account or user
     * argument. The Result is passed through unchanged.
     */
    @Override
    public Result<PushRetention> getRetention(@NonNull final DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is fetching push retention", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());

        return this.pushRetentionGetUseCase.get();

    }

    /**
     * Success or failure comes back in the use case's Result, and no event is published either
     * way.
     */
    @Override
    public Result<PushRetention> updateRetention(@NonNull final PushRetentionUpdateCommand command, @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' - '{}' is updating push retention = '{}'", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress(), command);

        return this.pushRetentionUpdateUseCase.update(command);
    }

    /**
     * The Result holds the count the retention start use case reports, passed through unchanged.
     */
    @Override
    public Result<Long> startRetention(@NonNull final DravevanUser dravevanUser) {
        // Logged at info, like the other state-changing calls, while plain reads here log at
        // debug.
        log.info("User '{}' - '{}' is starting push retention", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());

        return this.pushRetentionStartUseCase.start();
    }

}
