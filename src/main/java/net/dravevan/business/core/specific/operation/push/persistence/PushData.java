package net.dravevan.business.core.specific.operation.push.persistence;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushAdvancedSettingsEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

/**
 * Wrapper class for database persistence queries needed to run a push operation.
 *
 * @see PushOpPersistence
 */
@Builder
public class PushData {

    /**
     * The builder rejects null for all three fields, so every instance holds devices, preset and
     * advanced settings. Devices may still be an empty set.
     */
    @NonNull
    @Getter
    private final Set<DeviceEntity> devices;

    @NonNull
    @Getter
    private final PushPresetEntity pushPreset;

    @NonNull
    @Getter
    private final PushAdvancedSettingsEntity pushAdvancedSettings;

}
