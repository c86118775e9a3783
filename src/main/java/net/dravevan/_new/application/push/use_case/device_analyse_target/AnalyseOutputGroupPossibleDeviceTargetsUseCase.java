package net.dravevan._new.application.push.use_case.device_analyse_target;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;

/**
 * This use case calculates which devices in the database would be influenced if this output group was applied.
 */
public interface AnalyseOutputGroupPossibleDeviceTargetsUseCase {

    /**
     * Callers must handle NotFoundException, and the command must not be null.
     */
    OutputGroupPossibleDeviceTargetsAnalyse analyse(@NonNull AnalyseOutputGroupPossibleDeviceTargetsCommand command) throws NotFoundException;

}
