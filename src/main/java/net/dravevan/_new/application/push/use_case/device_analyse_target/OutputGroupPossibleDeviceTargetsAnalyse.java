/*
 * Immutable result of an output group analysis, holding the number of possible device targets and
 * the number of removed devices; Lombok's builder rejects a null for either count.
 */
package net.dravevan._new.application.push.use_case.device_analyse_target;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@SuppressWarnings("lombok")
@Getter
@Builder
public final class OutputGroupPossibleDeviceTargetsAnalyse {

    @NonNull
    private final Long possibleDeviceTargetsCount;

    @NonNull
    private final Long removedDevicesCount;


    /**
     * Only a count above zero gives true, so zero or a negative count gives false.
     */
    public boolean hasRemovedDevices() {
        return this.removedDevicesCount > 0L;
    }

}
