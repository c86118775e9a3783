/*
 * Starts config push operations and publishes their lifecycle events. runPush registers the
 * operation first, then emits a requested event and initializes its jobs. It then either starts
 * the operation, or, when no job was sent, unregisters it, records the preset's finish time and
 * emits a finished event at once. A refused registration ends the call before any event is
 * published.
 */
package net.dravevan.business.core.specific.operation.push;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.AbstractOpManager;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationRequestedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationStartedEvent;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

public final class PushOperationManager extends AbstractOpManager {

  @NonNull private final CoreEventMulticaster eventMulticaster;
  @NonNull private final RepositoryProvider repoProvider;

  @Builder
  public PushOperationManager(
      @NonNull OperationRegister opRegister,
      @NonNull CoreEventMulticaster eventMulticaster,
      @NonNull RepositoryProvider repoProvider) {

    super(opRegister);
    this.eventMulticaster = eventMulticaster;
    this.repoProvider = repoProvider;
  }

  public void runPush(
      PushPresetEntity preset, Set<DeviceEntity> devices, PushOperation pushOperation) {

    // Guarded so the device-address set is built only when debug output is enabled.
    if (log.isDebugEnabled()) {
      log.debug(
          "Starting config push operation '{}' with preset '{}'. Commands = '{}'. Device(s) = '{}'",
          pushOperation.getUuid(),
          preset,
          preset.getCommands(),
          devices.stream().map(DeviceEntity::getAddress).collect(Collectors.toSet()));
    }

    // A refused registration is logged as a push already running for this preset; nothing is
    // initialized or published in that case.
    boolean registered = registerOp(pushOperation);
    if (!registered) {
      log.warn("Config push is already running for preset '{}'", preset.getName());
      return;
    }

    this.eventMulticaster.multicastEvent(new PushOperationRequestedEvent(preset));

    // Runs after registration, so the operation is already registered when its jobs are sent.
    pushOperation.init(devices, preset.getId());

    // start only if at least one push job was sent, otherwise finish the operation right away
    if (pushOperation.getInitProcessInfo().getSentCount() > 0) {

      pushOperation.start();
      this.eventMulticaster.multicastEvent(new PushOperationStartedEvent(pushOperation, preset));
    } else {
      // For example, if no device produced a sent job, the count is 0 and start is never called;
      // unregistering frees the registration for a later push, and the finish time is still
      // recorded.
      this.unregister(pushOperation);
      this.repoProvider.lookup(PushPresetRepository.class).updateFinishTime(preset.getId());
      this.eventMulticaster.multicastEvent(new PushOperationFinishedEvent(pushOperation, preset));
    }
  }
}
