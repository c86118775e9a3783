/*
 * Immutable request naming one output group whose possible device targets are to be analysed;
 * Lombok builds it and compares instances by that id.
 */
package net.dravevan._new.application.push.use_case.device_analyse_target;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@SuppressWarnings("Lombok")
@EqualsAndHashCode
@Getter
@Builder
public final class AnalyseOutputGroupPossibleDeviceTargetsCommand {

    @NonNull
    private final Long outputGroupId;

    @Override
    public String toString() {
        return "AnalyseOutputGroupDevicesCommand{outputGroupId=" + outputGroupId + '}';
    }

}
