/*
 * Base for processors that settle a pending device job, identified by device UUID, as timed out.
 * processPendingJob finds the device, resets its state to NONE, and builds a "Timed out" history
 * entry via the shared producer. It then saves that entry and returns both in a ProcessingResult.
 * Subclasses reach the repository provider and producer through the protected fields.
 */
package net.dravevan.business.core.specific;

import lombok.NonNull;

import net.dravevan.business.core.specific.operation.DeviceHistoryJobProducer;
import net.dravevan.business.core.specific.operation.ProcessingResult;
import net.dravevan.data.DeviceState;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

import org.springframework.transaction.annotation.Transactional;

public abstract class AbstractJobResultProcessor {

    protected final RepositoryProvider repositoryProvider;
    protected final DeviceHistoryJobProducer deviceHistoryJobProducer;

    protected AbstractJobResultProcessor(@NonNull RepositoryProvider repoProvider, @NonNull DeviceHistoryJobProducer deviceHistoryJobProducer) {
        this.repositoryProvider = repoProvider;
        this.deviceHistoryJobProducer = deviceHistoryJobProducer;
    }

    @Transactional
    public ProcessingResult processPendingJob(final String pendingJob, final JobType jobType) {
        /*
        Reset the device state and record the pending job as timed out
         */
        DeviceEntity device = repositoryProvider.lookup(DeviceRepository.class).findByUuid(pendingJob);
        // Stays null when no device matches the UUID, so the result then holds a null device and a
        // null history job.
        DeviceHistoryJobEntity historyJob = null;

        if (device != null) {
            // The device is not saved explicitly here; only the history job goes through a
            // repository save.
            device.setDeviceState(DeviceState.NONE);

            historyJob = deviceHistoryJobProducer.get(device, jobType, "Timed out");
            // The object returned by save replaces the built one, so the result holds what the
            // repository returned.
            historyJob = repositoryProvider.lookup(DeviceHistoryJobRepository.class).save(historyJob);
        }
        return ProcessingResult.builder()
                .device(device)
                .historyJob(historyJob)
                .build();
    }
}
