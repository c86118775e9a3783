package net.dravevan._new.infrastructure.core_3;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.common.lang.Result;

/**
 * Core adapter
 */
public interface CoreAdapter {

    /**
     * Run push operation...
     *
     * @param pushPresetId                  id of the {@link PushPresetEntity} which defines the push operation
     * @param requestedDirectDeviceUuids    device uuids which were directly targeted by the push operation request
     * @param executor                      the trigger of the push operation
     *
     * @return a {@link PushOperation} encapsulating the run push operation or a {@link Error} from database lookup
     * of the push preset entity
     */
    Result<PushOperation> startPushOperation(@NonNull Long pushPresetId,
                                             @NonNull Set<String> requestedDirectDeviceUuids,
                                             @NonNull ExecutorInfo executor);
}
