/*
 * Starts push operations either for a whole push preset or for one output group of a preset, and
 * reports the outcome through a future. Both methods are marked @Async for Spring's asynchronous
 * execution. Each one loads the entity it needs, resolves the target devices through the
 * persistence adapter, then hands the preset, the devices and the executor info to the core API. A
 * failed lookup does not throw: it comes back as a failed future, so callers see the
 * NotFoundException when they read the future.
 */
package net.dravevan._new.application.push.use_case.operation_start;

import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.util.concurrent.ListenableFuture;

@Slf4j
@Builder
public class RunPushUseCaseImpl implements RunPushUseCase {

    @NonNull
    private final CoreApi coreApi;
    @NonNull
    private final RepositoryProvider repositoryProvider;
    @NonNull
    private final PushPersistence persistence;

    @Override
    @Async
    public ListenableFuture<Void> runPush(@NonNull RunPushCommand command, @NonNull ExecutorInfo executorInfo) {
        // orElse(null) turns the empty Optional into null so the check below can stop the run
        // early.
        PushPresetEntity pushPresetEntity = repositoryProvider.lookup(PushPresetRepository.class)
                .findById(command.getPushPresetId())
                .orElse(null);

        if (Objects.isNull(pushPresetEntity)) {
            // A caller's get() on this future throws ExecutionException wrapping the
            // NotFoundException; no targets are resolved and the core is never called.
            return AsyncResult.forExecutionException(new NotFoundException("Push preset not found"));
        }

        Set<DeviceEntity> targetDevices = persistence.getAllPushTargets(command.getPushPresetId());

        // Exceptions from runPushOp are not caught here.
        coreApi.runPushOp(pushPresetEntity, targetDevices, executorInfo);

        // when no exception was thrown, success is assumed
        return AsyncResult.forValue(null);
    }

    @Override
    @Async
    public ListenableFuture<Void> runPush(@NonNull RunPushOnOutputGroupCommand command, @NonNull ExecutorInfo executorInfo) {
        PushOutputGroupEntity outputGroupEntity = repositoryProvider.lookup(PushOutputGroupRepository.class)
                .findById(command.getPushOutputGroupId())
                .orElse(null);

        if (Objects.isNull(outputGroupEntity)) {
            return AsyncResult.forExecutionException(new NotFoundException("Push output group not found"));
        }

        // The preset is found through the output group's id, so an existing group without a preset
        // still fails.
        PushPresetEntity pushPresetEntity = persistence.findPushPresetByOutputGroupId(outputGroupEntity.getId()).orElse(null);

        if (Objects.isNull(pushPresetEntity)) {
            return AsyncResult.forExecutionException(new NotFoundException("Push preset not found"));
        }

        Set<DeviceEntity> targetDevices;

        // Only NotFoundException from the target lookup is turned into a failed future, matching
        // the failures above; other exceptions are not caught.
        try {
            targetDevices = persistence.getAllPushOutputGroupTargets(outputGroupEntity.getId());
        } catch (NotFoundException e) {
            return AsyncResult.forExecutionException(e);
        }

        coreApi.runPushOp(pushPresetEntity, targetDevices, executorInfo);

        // when no exception was thrown, success is assumed
        return AsyncResult.forValue(null);
    }
}
