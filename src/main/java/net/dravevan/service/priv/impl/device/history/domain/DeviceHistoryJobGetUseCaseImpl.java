/*
 * Looks up the history job for a device on behalf of a command's system account and wraps the
 * outcome in a DeviceHistoryJobGetResult. The persistence adapter does the lookup. Not-found and
 * access-denied failures reach the caller as exceptions. Any other exception is logged and becomes
 * a result with a null job and the exception message as its error.
 */
package net.dravevan.service.priv.impl.device.history.domain;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.service.priv.impl.device.AccessDeniedException;
import net.dravevan.service.priv.impl.device.DeviceNotFoundException;
import net.dravevan.service.priv.impl.device.history.adapter.persistence.DeviceHistoryJobGetPersistence;
import net.dravevan.service.priv.impl.device.history.domain.model.DeviceHistoryJobGetCommand;
import net.dravevan.service.priv.impl.device.history.domain.model.DeviceHistoryJobGetResult;
import net.dravevan.service.priv.impl.device.history.domain.model.HistoryJob;

@Slf4j
@RequiredArgsConstructor
public class DeviceHistoryJobGetUseCaseImpl implements DeviceHistoryJobGetUseCase {
    @NonNull
    private final DeviceHistoryJobGetPersistence persistence;

    @Override
    public DeviceHistoryJobGetResult getDeviceHistory(DeviceHistoryJobGetCommand command) throws AccessDeniedException, DeviceNotFoundException {
        log.debug("Getting latest history job for device '{}', user '{}'",
                command.getUuid(),
                command.getSystemAccount().getUsername());

        HistoryJob job;

        try {
            job = persistence.getHistoryJob(command.getUuid(), command.getSystemAccount());
        }
        catch (DeviceNotFoundException|AccessDeniedException exception) {
            throw exception;
        }
        catch (Exception exception) {
            log.warn("Failed to get latest history job, command = '{}'", command, exception);
            // The uuid is still echoed back so the caller can match the failure to its request.
            return new DeviceHistoryJobGetResult(command.getUuid(), null, exception.getMessage());
        }

        // Passing a null error makes isSuccessful return true.
        return new DeviceHistoryJobGetResult(command.getUuid(), job, null);
    }
}
