/*
 * Non-null set of UpdateDevice items; UpdateDevice has no equals override, so two identical
 * updates stay separate entries.
 */
package net.dravevan.business.device;

import java.util.Set;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public final class UpdateDeviceRequest {

    @NonNull
    private final Set<UpdateDevice> updateDevices;

}
