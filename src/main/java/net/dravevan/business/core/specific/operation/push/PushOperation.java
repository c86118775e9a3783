/*
 * Represents one config-push run over a set of devices for a single preset. Job creation is
 * delegated to the initializer, while denied, cancelled and terminated jobs are reported through
 * the response handler. Device state advances from PREPARING to QUEUED_CONFIG_PUSH to
 * RUNNING_CONFIG_PUSH and otherwise stays where it is.
 */
package net.dravevan.business.core.specific.operation.push;

import java.time.Instant;
import java.util.Set;
import java.util.UUID;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.common.register.RegistrationKey;
import net.dravevan.business.core.common.register.StringRegistrationKey;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.push.processor.PushJobFinishedResponseHandler;
import net.dravevan.data.DeviceState;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

import software.pritanor.core_api.operation.JobMetadata;
import software.pritanor.core_api.operation.push.PushError;
import software.pritanor.core_api.operation.push.PushJobFinishedMessage;
import software.pritanor.core_api.operation.push.PushJobResult;

@Getter
public final class PushOperation extends AbstractOperation {

  private final Long pushPresetId;
  private final PushOperationResult result = new PushOperationResult();
  private final PushOperationInitializer initializer;
  private final PushJobFinishedResponseHandler responseHandler;
  private volatile boolean cancelled;
  /**
   * Random per instance, so two operations built from the same preset still differ here.
   */
  private final String uniqueId = UUID.randomUUID().toString();
  private final ExecutorInfo executorInfo;

  @Builder
  public PushOperation(
      @NonNull PushPresetEntity pushPreset,
      @NonNull PushOperationInitializer initializer,
      @NonNull PushJobFinishedResponseHandler responseHandler,
      @NonNull ExecutorInfo executorInfo) {
    super(pushPreset.getUuid());
    this.pushPresetId = pushPreset.getId();
    this.initializer = initializer;
    this.responseHandler = responseHandler;
    this.executorInfo = executorInfo;
  }

  @Override
  public RegistrationKey getRegistrationKey() {
    // The key wraps getUuid(), the identifier handed to the superclass constructor from the
    // preset.
    return StringRegistrationKey.of(getUuid());
  }

  @Override
  public void cancel() {
    super.cancel();
    // Set after the superclass cancel runs; volatile so other threads calling isCancelled see the
    // change without locking.
    this.cancelled = true;
  }

  @Override
  public boolean isDeviceRelatedOperation() {
    return true;
  }

  @Override
  public DeviceState resolveNextDeviceState(DeviceState currentState) {
    log.trace("Resolving next device state, from '{}'", currentState);

    DeviceState nextState;

    // For example, PREPARING yields QUEUED_CONFIG_PUSH, and a second call then yields
    // RUNNING_CONFIG_PUSH; any other state, including RUNNING_CONFIG_PUSH, comes back unchanged. A
    // null state throws NullPointerException from the switch.
    switch (currentState) {

      case PREPARING:
        nextState = DeviceState.QUEUED_CONFIG_PUSH;
        break;

      case QUEUED_CONFIG_PUSH:
        nextState = DeviceState.RUNNING_CONFIG_PUSH;
        break;

      default:
        nextState = currentState;
        break;
    }

    log.trace("Next device state resolved to '{}'", nextState);
    return nextState;
  }

  @Override
  public void handleDeniedJob(String job, String zoneUuid) {

    // Builds a synthetic finished message carrying OPERATION_DENIED, so a denied job is reported
    // through the same handler as a real result; the job string serves as both the device UUID and
    // the job id.
    JobMetadata metadata = new JobMetadata();
    // Only the start time is filled in, in epoch seconds.
    metadata.setStartTime(Instant.now().getEpochSecond());

    PushJobResult jobResult = new PushJobResult();
    jobResult.setDeviceUuid(job);
    jobResult.setPushPresetId(this.getPushPresetId());
    jobResult.setError(PushError.OPERATION_DENIED);

    PushJobFinishedMessage response = new PushJobFinishedMessage();
    response.setOpId(this.getUuid());
    response.setZoneId(zoneUuid);
    response.setJobId(job);
    response.setMetadata(metadata);
    response.setResult(jobResult);

    this.responseHandler.handleResponse(response);
  }

  public void init(Set<DeviceEntity> devices, Long presetId) {
    // Same lock as cancel(job, zoneUuid), so bulk job creation and per-job cancellation cannot
    // interleave.
    synchronized (INITIALIZATION_MONITOR) {
      this.initializer.addJobs(this, presetId, devices);
    }
  }

  @Override
  public void addJob(DeviceEntity device) {

    log.debug("Adding new job '{}'", device);

    // Failures are logged and swallowed, so one device that cannot be added does not abort the
    // caller; unlike init, this path takes no lock and uses the stored preset id.
    try {
      this.initializer.addJob(this, this.pushPresetId, device);
    } catch (Exception e) {
      log.warn("Failed to add job '{}'", device.getUuid(), e);
    }
  }

  @Override
  public void afterTermination() {
    this.responseHandler.afterOperationTermination(this);
  }

  @Override
  public boolean cancel(String job, String zoneUuid) {
    synchronized (INITIALIZATION_MONITOR) {
      return super.cancel(job, zoneUuid);
    }
  }

  public void createOutputGroup(Set<String> jobs) {
    // Passes the given job ids to the response handler's cancelJob along with this operation.
    this.responseHandler.cancelJob(jobs, this);
  }

  @Override
  public String toString() {
    return "PushOperation{id='"
        + getUuid()
        + "', initProcessInfo="
        + initProcessInfo
        + ", result="
        + result
        + ", executorInfo="
        + executorInfo
        + '}';
  }
}
