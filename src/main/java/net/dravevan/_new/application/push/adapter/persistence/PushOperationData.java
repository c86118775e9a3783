/*
 * Read-only holder (getters only) pairing a set of device entities with one push preset entity.
 * Callers outside the package must use the builder, and Lombok's @NonNull makes construction throw
 * NullPointerException when either field is null.
 */
package net.dravevan._new.application.push.adapter.persistence;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class PushOperationData {

    @NonNull
    private Set<DeviceEntity> devices;
    @NonNull
    private PushPresetEntity pushPreset;

    @Override
    public String toString() {
        return "PushOperationData{" +
                "devices=" + devices +
                ", pushPreset=" + pushPreset +
                '}';
    }
}
