/*
 * Holds a push preset with counts of devices set and not found.
 */
package net.dravevan.dto;

import lombok.Getter;
import net.dravevan.data.schema.job.push.PushPresetEntity;

/**
 * Result of setting of devices in a {@link PushPresetEntity}
 */
@Getter
public class SetPushTargetDevicesResult {
    private final PushPresetEntity preset;
    private final int set;
    private final int notFound;

    /**
     * True only for a positive not-found count; zero or negative gives false.
     */
    public boolean hasNotFound() {
        return notFound > 0;
    }

    public SetPushTargetDevicesResult(PushPresetEntity preset, int set, int notFound) {
        this.preset = preset;
        this.set = set;
        this.notFound = notFound;
    }
}
