/*
 * Wires the push feature's web endpoint for the Vaadin adapter. Spring injects an event publisher,
 * twenty-three push use cases and a ModelMapper into this configuration's constructor, and the
 * single bean method passes each one, unchanged, to the PushEndpointImpl builder. The result is
 * exposed to the rest of the context only as a PushEndpoint. Every dependency must already exist
 * as a bean before the endpoint can be built.
 */
package net.dravevan._new.application.push.adapter.web.vaadin.cfg;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.web.vaadin.PushEndpoint;
import net.dravevan._new.application.push.adapter.web.vaadin.PushEndpointImpl;
import net.dravevan._new.application.push.use_case.device_analyse_target.AnalyseOutputGroupPossibleDeviceTargetsUseCase;
import net.dravevan._new.application.push.use_case.operation_start.RunPushUseCase;
import net.dravevan._new.application.push.use_case.operation_stop.StopPushUseCase;
import net.dravevan._new.application.push.use_case.preset_clone.ClonePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_create.CreatePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_delete.RemovePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_get.detailed.GetPushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_get.preview.GetPushPresetPreviewUseCase;
import net.dravevan._new.application.push.use_case.preset_get.preview.PushPresetPreviewListUseCase;
import net.dravevan._new.application.push.use_case.preset_get.run_statistics.GetPushPresetRunStatisticsUseCase;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetGetUseCase;
import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupGetUseCase;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceGetUseCase;
import net.dravevan._new.application.push.use_case.preset_push_target_add_device_or_tag.AddPushTargetUseCase;
import net.dravevan._new.application.push.use_case.preset_push_target_add_output_group.SetOutputGroupDevicesAsPushTargetUseCase;
import net.dravevan._new.application.push.use_case.preset_push_target_delete.RemovePushTargetUseCase;
import net.dravevan._new.application.push.use_case.preset_rename.RenamePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_settings_get.GetPushAdvancedSettingsUseCase;
import net.dravevan._new.application.push.use_case.preset_settings_update.UpdatePushAdvancedSettingsUseCase;
import net.dravevan._new.application.push.use_case.preset_update.UpdatePushPresetUseCase;
import net.dravevan._new.application.push.use_case.retention_get.PushRetentionGetUseCase;
import net.dravevan._new.application.push.use_case.retention_start.PushRetentionStartUseCase;
import net.dravevan._new.application.push.use_case.retention_update.PushRetentionUpdateUseCase;

import org.modelmapper.ModelMapper;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class PushEndpointConfiguration {

    /**
     * Only handed on to the endpoint; nothing in this class publishes events itself.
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

    /**
     * Adding and removing push targets are separate use cases, and the endpoint receives both, one
     * builder step each.
     */
    @NonNull
    private final AddPushTargetUseCase addPushTargetUseCase;

    @NonNull
    private final RemovePushTargetUseCase removePushTargetUseCase;

    /**
     * Output-group targeting also needs two use cases: this one analyses which devices of an
     * output group could be targets, and the next one sets those devices as push targets.
     */
    @NonNull
    private final AnalyseOutputGroupPossibleDeviceTargetsUseCase analyseOutputGroupPossibleDeviceTargetsUseCase;

    @NonNull
    private final SetOutputGroupDevicesAsPushTargetUseCase setOutputGroupDevicesAsPushTargetUseCase;

    /**
     * Run and stop are injected as separate use cases, so the endpoint can both start and stop a
     * push operation.
     */
    @NonNull
    private final RunPushUseCase runPushUseCase;

    @NonNull
    private final StopPushUseCase stopPushUseCase;

    @NonNull
    private final OutputGroupGetUseCase outputGroupGetUseCase;

    @NonNull
    private final OutputGroupDeviceGetUseCase outputGroupDeviceGetUseCase;

    @NonNull
    private final OutputGroupDevicesForPresetGetUseCase outputGroupDevicesForPresetGetUseCase;

    @NonNull
    private final UpdatePushAdvancedSettingsUseCase updatePushAdvancedSettingsUseCase;

    @NonNull
    private final GetPushAdvancedSettingsUseCase getPushAdvancedSettingsUseCase;

    /**
     * Presets are read in three shapes: a preview list, a single preview and a detailed preset,
     * and run statistics come from their own use case below.
     */
    @NonNull
    private final PushPresetPreviewListUseCase pushPresetPreviewListUseCase;

    @NonNull
    private final GetPushPresetPreviewUseCase getPushPresetPreviewUseCase;

    @NonNull
    private final GetPushPresetUseCase getPushPresetUseCase;

    @NonNull
    private final GetPushPresetRunStatisticsUseCase getPushPresetRunStatisticsUseCase;

    /**
     * Retention has its own get, update and start use cases, wired the same way as the preset
     * ones.
     */
    @NonNull
    private final PushRetentionGetUseCase pushRetentionGetUseCase;

    @NonNull
    private final PushRetentionUpdateUseCase pushRetentionUpdateUseCase;

    @NonNull
    private final PushRetentionStartUseCase pushRetentionStartUseCase;

    /**
     * Passed to the builder's generic modelMapper step; the push prefix exists only in this
     * field's name.
     */
    @NonNull
    private final ModelMapper pushModelMapper;

    @Bean
    PushEndpoint pushPresetEndpoint() {
        // Each builder step copies exactly one injected field, so a new use case needs both a
        // field above and a step here, or its slot stays unset in the builder. The
        // outputGroupDeviceGetUseCase field goes in through the step named
        // getOutputGroupDeviceUseCase, whose words come in a different order, so searching by the
        // field name alone misses it.
        return PushEndpointImpl.builder()
                .eventPublisher(eventPublisher)
                .createPushPresetUseCase(createPushPresetUseCase)
                .updatePushPresetUseCase(updatePushPresetUseCase)

                .renamePushPresetUseCase(renamePushPresetUseCase)
                .removePushPresetUseCase(removePushPresetUseCase)
                .clonePushPresetUseCase(clonePushPresetUseCase)
                .addPushTargetUseCase(addPushTargetUseCase)
                .removePushTargetUseCase(removePushTargetUseCase)
                .analyseOutputGroupPossibleDeviceTargetsUseCase(analyseOutputGroupPossibleDeviceTargetsUseCase)
                .setOutputGroupDevicesAsPushTargetUseCase(setOutputGroupDevicesAsPushTargetUseCase)
                .runPushUseCase(runPushUseCase)
                .stopPushUseCase(stopPushUseCase)
                .outputGroupGetUseCase(outputGroupGetUseCase)
                .getOutputGroupDeviceUseCase(outputGroupDeviceGetUseCase)
                .outputGroupDevicesForPresetGetUseCase(outputGroupDevicesForPresetGetUseCase)
                .updatePushAdvancedSettingsUseCase(updatePushAdvancedSettingsUseCase)
                .getPushAdvancedSettingsUseCase(getPushAdvancedSettingsUseCase)

                .pushPresetPreviewListUseCase(pushPresetPreviewListUseCase)
                .getPushPresetPreviewUseCase(getPushPresetPreviewUseCase)
                .getPushPresetUseCase(getPushPresetUseCase)
                .getPushPresetRunStatisticsUseCase(getPushPresetRunStatisticsUseCase)
                .pushRetentionGetUseCase(pushRetentionGetUseCase)
                .pushRetentionUpdateUseCase(pushRetentionUpdateUseCase)
                .pushRetentionStartUseCase(pushRetentionStartUseCase)
                .modelMapper(pushModelMapper)

                .build();
    }
}
