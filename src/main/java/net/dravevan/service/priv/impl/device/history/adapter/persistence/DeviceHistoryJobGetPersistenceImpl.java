/*
 * Returns the latest history job of a device for an account in three ordered steps: confirm the
 * device exists by uuid, confirm the account has access to it, then load the newest history-job
 * entity and map it to a HistoryJob. Existence is checked before access, so an unknown uuid is
 * reported as not found rather than access denied. Each step looks up its repository from the
 * provider on its own.
 */
package net.dravevan.service.priv.impl.device.history.adapter.persistence;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.device.DeviceJobStatus;
import net.dravevan.service.priv.impl.device.AccessDeniedException;
import net.dravevan.service.priv.impl.device.DeviceNotFoundException;
import net.dravevan.service.priv.impl.device.history.domain.model.HistoryJob;

@Slf4j
@AllArgsConstructor
public class DeviceHistoryJobGetPersistenceImpl implements DeviceHistoryJobGetPersistence {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Override
    public HistoryJob getHistoryJob(final String uuid,
                                    final SystemAccountEntity systemAccount) throws DeviceNotFoundException, AccessDeniedException {

        log.debug("Fetching latest history job for device '{}'", uuid);

        if (notExists(uuid)) {
            throw new DeviceNotFoundException("Device does not exists");
        }

        if (hasNoAccess(uuid, systemAccount)) {
            throw new AccessDeniedException("Access denied");
        }

        // The result can be null; map turns a null result into an UNKNOWN job instead of failing.
        DeviceHistoryJobEntity deviceHistoryJob = fetchLatestDeviceHistoryJob(uuid);

        return map(deviceHistoryJob);
    }

    private boolean notExists(String uuid) {

        log.debug("Checking device existence");
        DeviceEntity device = repositoryProvider.
                lookup(DeviceRepository.class).
                findByUuid(uuid);

        // Existence rests only on findByUuid returning a non-null entity.
        return Objects.isNull(device);
    }

    private boolean hasNoAccess(String uuid, SystemAccountEntity systemAccount) {

        log.debug("Checking access, user '{}', device '{}'", systemAccount.getUsername(), uuid);
        long count = repositoryProvider.
                lookup(DeviceRepository.class)
                .countByUuidAndAccess(uuid, systemAccount.getId());

        // One or more matching rows grant access, and only a count of zero denies it.
        return count == 0L;
    }

    private DeviceHistoryJobEntity fetchLatestDeviceHistoryJob(String uuid) {

        log.debug("Fetching latest history job");
        return repositoryProvider.
                lookup(DeviceHistoryJobRepository.class).
                fetchLatestDeviceHistoryJob(uuid);
    }

    /**
     * Derives the status from the entity. No entity gives UNKNOWN with a null time and a null
     * message. An entity whose error log is null counts as SUCCESSFUL and carries its info. Any
     * non-null error log, even an empty one, makes the job FAILED and uses the log as the message.
     */
    private HistoryJob map(DeviceHistoryJobEntity deviceHistoryJob) {

        HistoryJob historyJob;

        if (deviceHistoryJob == null) {
            historyJob = new HistoryJob(null, null, DeviceJobStatus.UNKNOWN);
        } else if (deviceHistoryJob.getErrorLog() == null) {
            historyJob = new HistoryJob(
                    deviceHistoryJob.getCreateTime(),
                    deviceHistoryJob.getInfo(),
                    DeviceJobStatus.SUCCESSFUL);
        } else {
            historyJob = new HistoryJob(
                    deviceHistoryJob.getCreateTime(),
                    deviceHistoryJob.getErrorLog(),
                    DeviceJobStatus.FAILED);
        }

        return historyJob;
    }
}
