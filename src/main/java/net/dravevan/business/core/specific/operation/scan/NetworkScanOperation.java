/*
 * Tracks one address scan for a scan preset: init has the initializer add jobs to it, the response
 * handler receives finished-job messages, including synthetic ones for denied jobs, and
 * afterTermination hands the operation back to that handler. Only the preset's id is kept; it also
 * forms the registration key, while the operation's own id is a random UUID. cancel and deny set
 * volatile flags that other threads can read. getState derives a running flag and progress from
 * the inherited percentage progress.
 */
package net.dravevan.business.core.specific.operation.scan;

import java.time.Instant;
import java.util.UUID;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.common.register.LongRegistrationKeyImpl;
import net.dravevan.business.core.common.register.RegistrationKey;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.OperationProgress;
import net.dravevan.business.core.specific.operation.scan.processor.AddressScanJobFinishedResponseHandler;
import net.dravevan.data.DeviceState;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.dto.NetworkScanOperationState;

import software.pritanor.core_api.operation.JobMetadata;
import software.pritanor.core_api.operation.scan.AddressScanJobFinishedMessage;
import software.pritanor.core_api.operation.scan.NetworkScanJobResult;

/**
 * Scan represents running process of scanning devices by IP range.
 */
public final class NetworkScanOperation extends AbstractOperation {

    @Getter
    private final Long accountId;

    @Getter
    private final Long scanPresetId;

    @Getter
    private final NetworkScanOperationResult result = new NetworkScanOperationResult();

    @Getter
    private final NetworkScanOperationInitializer initializer;

    @Getter
    private final AddressScanJobFinishedResponseHandler responseHandler;

    @Getter
    private final ExecutorInfo executorInfo;

    /**
     * Volatile so a flag set by cancel or deny on one thread is visible to threads reading it
     * afterwards.
     */
    @Getter private volatile boolean cancelled;

    @Getter private volatile boolean denied;

    /**
     * The preset must be non-null but only its id is kept, so init needs the preset passed again;
     * accountId may be null.
     */
    @Builder
    public NetworkScanOperation(@NonNull final ScanPreset preset,
                                @NonNull final NetworkScanOperationInitializer initializer,
                                @NonNull final AddressScanJobFinishedResponseHandler responseHandler,
                                @NonNull final ExecutorInfo executorInfo,
                                final Long accountId) {
        // A fresh random id per operation, used as the opId of synthetic denied-job messages and
        // in toString.
        super(UUID.randomUUID().toString());
        this.scanPresetId = preset.getId();
        this.initializer = initializer;
        this.responseHandler = responseHandler;
        this.executorInfo = executorInfo;
        this.accountId = accountId;
    }

    @Override
    public RegistrationKey getRegistrationKey() {
        // Keyed by the preset id rather than the random uuid, so every operation on a given preset
        // registers under that id.
        return LongRegistrationKeyImpl.of(scanPresetId);
    }

    @Override
    public void cancel() {
        // The inherited cancel runs before the flag is set, so a thread that reads cancelled as
        // true also sees the effects of super.cancel.
        super.cancel();
        this.cancelled = true;
    }

    @Override
    public boolean deny(final String job, final String zoneUuid) {
        // The flag is set before delegating, so it is true even when the inherited deny returns
        // false.
        this.denied = true;
        return super.deny(job, zoneUuid);
    }

    @Override
    public DeviceState resolveNextDeviceState(DeviceState currentState) {
        throw new UnsupportedOperationException("This operation does not supports resolving next device state");
    }


    @Override
    public void handleDeniedJob(final String job, final String zoneUuid) {
        // Start time is the current time in whole epoch seconds.
        final JobMetadata metadata = new JobMetadata();
        metadata.setStartTime(Instant.now().getEpochSecond());

        final NetworkScanJobResult jobResult = new NetworkScanJobResult();
        // The job string serves both as the scanned address and as the job id.
        jobResult.setAddress(job);
        jobResult.setNetworkScanPresetId(this.getScanPresetId());
        jobResult.setOperationDenied(true);

        AddressScanJobFinishedMessage response = new AddressScanJobFinishedMessage();
        response.setOpId(this.getUuid());
        response.setZoneId(zoneUuid);
        response.setJobId(job);
        response.setMetadata(metadata);
        response.setResult(jobResult);

        // Goes through the same handler as real scan responses, marked by operationDenied.
        this.responseHandler.handleResponse(response);
    }

    @Override
    public boolean isDeviceRelatedOperation() {
        return false;
    }

    public boolean hasPendingJobs() {
        log.trace("Looking for pending job(s)");
        // False when the inherited progress map is empty.
        return this.opProgressMap.values().stream().anyMatch(OperationProgress::hasPendingJobs);
    }

    @Override
    public void addJob(final DeviceEntity device) {
        // No implementation since no device is used for the scanning operation
    }

    public NetworkScanOperationState getState() {
        final float percentageProgress = this.getPercentageProgress();
        // Running is 1 only when progress is neither exactly 0 nor exactly 1: 0.42 gives 1, while
        // 0 and 1.0 give 0.
        final int running = percentageProgress != 0 && percentageProgress != 1 ? 1 : 0;
        // The logged percentage is truncated: a progress of 0.429 logs 42.
        log.debug("Percentage progress : '{}'. Running : '{}'", (int) (percentageProgress * 100), running);
        return NetworkScanOperationState.builder()
                .scanPresetId(this.scanPresetId)
                .status(running)
                .progress(percentageProgress)
                .scannedAddressCreated(!result.getScannedAddressesCreated().isEmpty())
                .build();
    }

    public void init(final ScanPreset preset) {
        // The initializer receives this operation and adds the jobs for the preset to it.
        this.initializer.addJobs(this, preset);
    }

    @Override
    public void afterTermination() {
            // Termination handling is delegated to the response handler, which receives this
            // operation.
            this.responseHandler.afterOperationTermination(this);
    }

    @Override
    public String toString() {
        return "NetworkScanOperation{id='" + getUuid() + "', initProcessInfo=" + initProcessInfo + ", result=" + result
                + ", executorInfo=" + executorInfo + '}';
    }
}
