/*
 * Groups the push use-case configurations so that one reference to this class pulls them all into
 * the Spring context.
 */
package net.dravevan._new.application.push.use_case.cfg;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({CreatePushPresetUseCaseConfiguration.class, UpdatePushPresetUseCaseConfiguration.class, RenamePushPresetUseCaseConfiguration.class,
        RemovePushPresetUseCaseConfiguration.class, ClonePushPresetUseCaseConfiguration.class, AddPushTargetUseCaseConfiguration.class,
        RemovePushTargetUseCaseConfiguration.class, AnalyseOutputGroupDevicesUseCaseConfiguration.class,
        SetOutputGroupDevicesAsPushTargetUseCaseConfiguration.class,
        RunPushUseCaseConfiguration.class, RunCustomPushUseCaseConfiguration.class, StopPushUseCaseConfiguration.class,
        OutputGroupGetUseCaseConfiguration.class, OutputGroupDeviceGetUseCaseConfiguration.class, OutputGroupDevicesForPresetGetUseCaseConfiguration.class,
        UpdateAdvancedSettingsUseCaseConfiguration.class, GetPushAdvancedSettingsUseCaseConfiguration.class,
        GetPushPresetPreviewUseCaseConfiguration.class, GetPushPresetPreviewsUseCaseConfiguration.class, GetPushPresetUseCaseConfiguration.class,
        GetPushPresetRunStatisticsUseCaseConfiguration.class, PushOperationResultGetUseCaseConfiguration.class,
        PushRetentionGetUseCaseConfiguration.class, PushRetentionUpdateUseCaseConfiguration.class, PushRetentionStartUseCaseConfiguration.class})
public class PushUseCasesConfiguration {
}
