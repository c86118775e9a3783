/*
 * Handles Core's message that one job of an operation has started. After finding the registered
 * operation and checking that it may process the job in the given zone, a device-related operation
 * has its device loaded by the job id. That device's register state is advanced to the state the
 * operation resolves, and when the register reports a change the device is saved and announced in
 * a single-device event. An unknown operation, a refused job, a missing device or a device in NONE
 * ends processing without any change.
 */
package net.dravevan.business.core.specific.handler;

import java.util.Collections;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.event.DeviceStateChangedEvent;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.data.DeviceState;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.schema.device.DeviceEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.operation.JobStartedMessage;

@Builder
public class JobStartedMessageHandler {

    private static final Logger log = LoggerFactory.getLogger(JobStartedMessageHandler.class);

    @NonNull
    private final CoreEventMulticaster eventMulticaster;

    @NonNull
    private final OperationRegister operationRegister;

    @NonNull
    private final DeviceRegister deviceRegister;

    @NonNull
    private final DeviceRepository deviceRepo;

    public void handleResponse(JobStartedMessage response) {

        log.debug("Handling job start message for '{}':'{}'", response.getOpId(), response.getJobId());

        String operationId = response.getOpId();

        String zoneUuid = response.getZoneId();
        String jobId = response.getJobId();

        log.debug("Looking for operation in register '{}'", response.getOpId());

        AbstractOperation operation = operationRegister.getByUuid(operationId);

        if (operation == null) {

            log.debug("Failed, operation not found");

            return;
        }

        // canProcess gates all further work, so a job the operation does not accept in this zone
        // leaves device state untouched.
        if (!operation.canProcess(jobId, zoneUuid)) {

            log.debug("Job processing not allowed, discarding job result '{}'", response.getJobId());

            return;
        }

        if (operation.isDeviceRelatedOperation()) {

            log.debug("Looking for device in register '{}'", response.getJobId());

            // The job id doubles as the device UUID for device-related operations.
            DeviceEntity device = deviceRepo.findByUuid(jobId);

            if (device == null) {

                log.debug("Failed, device not found");

                return;
            }

            log.debug("Changing device state to RUNNING for '{}'", device.getUuid());

            // The current state comes from the device register, not from the loaded entity, and a
            // device in NONE is left as it is.
            DeviceState currentDeviceState = deviceRegister.getDeviceState(device.getUuid());

            if (currentDeviceState != DeviceState.NONE) {

                DeviceState newDeviceState = operation.resolveNextDeviceState(currentDeviceState);

                boolean changed = deviceRegister.changeState(device, newDeviceState);

                if (changed) {

                    // A failed save is only logged; the event below is still published, so
                    // listeners see the register state even when the database was not updated.
                    try {
                        // write device state back into the database
                        deviceRepo.save(device);
                    } catch (Exception e) {

                        log.warn("Failed to save device after state change '{}'", device.getUuid(), e);
                    }

                    DeviceStateChangedEvent event = new DeviceStateChangedEvent(Collections.singleton(device));
                    eventMulticaster.multicastEvent(event);
                }
            } else {

                log.debug("Cannot change device state from NONE to RUNNING for device '{}'", device.getUuid());
            }
        }
    }
}
