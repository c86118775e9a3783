/*
 * Starts push runs through two overloads, one from a preset command and one for a single output
 * group, each returning a ListenableFuture with no value.
 */
package net.dravevan._new.application.push.use_case.operation_start;

import lombok.NonNull;

import net.dravevan._new.application.ExecutorInfo;

import org.springframework.util.concurrent.ListenableFuture;

public interface RunPushUseCase {

    ListenableFuture<Void> runPush(@NonNull RunPushCommand command, @NonNull ExecutorInfo executorInfo);

    /**
     * Overload chosen at compile time by command type.
     */
    ListenableFuture<Void> runPush(@NonNull RunPushOnOutputGroupCommand command, @NonNull ExecutorInfo executorInfo);

}
