package net.dravevan._new.application.push.use_case.operation_start_custom;

import lombok.NonNull;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.common.lang.Result;

/**
 * Starts a one-off Push from ad-hoc commands and device or tag targets. The outcome comes back as
 * a Result.
 */
public interface RunCustomPushUseCase {

    /**
     * Initiate a Push operation targeting a custom selection of Devices and/or Tags.
     *
     * @param command      {@link RunCustomPushCommand}: specify target Device and/or Tag UUID and general settings,
     *                     that apply to all Devices in the Push operation
     * @param executorInfo information about the executor of the push operation
     * @return Result containing the {@link PushOperation} or exception message
     */
    Result<PushOperation> runCustomPush(@NonNull RunCustomPushCommand command, @NonNull ExecutorInfo executorInfo);
}
