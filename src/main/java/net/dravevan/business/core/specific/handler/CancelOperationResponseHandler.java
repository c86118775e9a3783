/*
 * Processes a cancel response from Core for one registered operation. The operation is asked to
 * cancel each reported job, and the jobs it refuses are dropped from the set. The remaining jobs
 * feed an output group for push operations. For device-related operations they also drive a lookup
 * of their devices, which are removed from the device register and announced in one state change
 * event. The handler then walks the operation chain and deregisters each operation that reports
 * termination; an empty cancel set or an unknown operation ends the call before that check.
 */
package net.dravevan.business.core.specific.handler;

import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.event.DeviceStateChangedEvent;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.device.DeviceEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.operation.cancel.CancelOperationResponse;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Builder
public class CancelOperationResponseHandler {

    private static final Logger log = LoggerFactory.getLogger(CancelOperationResponseHandler.class);

    @NonNull
    private final OperationRegister operationRegister;

    @NonNull
    private final DeviceRegister deviceRegister;

    @NonNull
    private final CoreEventMulticaster eventMulticaster;

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @NonNull
    private final DeviceMapper deviceMapper;

    public void handleResponse(CancelOperationResponse response) {

        log.debug("Handling operation cancel response, cancelled '{}' job(s)", response.getCancelledJobs());

        Set<String> cancelledJobs = response.getCancelledJobs();

        // Returning here also skips the termination check at the end of the method.
        if (cancelledJobs.isEmpty()) {

            log.trace("No jobs have been cancelled in Core");

            return;
        }

        String operationId = response.getOpId();

        AbstractOperation operation = operationRegister.getByUuid(operationId);

        if (operation == null) {

            log.warn("Operation not found");

            return;
        }

        String zoneUuid = response.getZoneId();

        // notify the operation about each cancelled job, dropping the jobs it did not cancel

        Iterator<String> jobIt = cancelledJobs.iterator();

        while (jobIt.hasNext()) {

            String job = jobIt.next();

            // The response's zone id goes along with each job; for example, cancelled jobs {a, b,
            // c} where only b returns false leave {a, c} for the output group and the device
            // lookup.
            boolean cancelled = operation.cancel(job, zoneUuid);

            if (!cancelled) {

                jobIt.remove();
            }
        }

        if (!cancelledJobs.isEmpty() && operation instanceof PushOperation) {

            ((PushOperation) operation).createOutputGroup(cancelledJobs);
        }

        // remove the devices of cancelled jobs from the device register
        if (operation.isDeviceRelatedOperation() && !cancelledJobs.isEmpty()) {

            Set<DeviceEntity> devices = deviceDatabaseService.findAllByIdentityInAndFetchZone(cancelledJobs.stream().map(Identity::of).collect(Collectors.toList()))
                    .getData()
                    .map(deviceMapper::toEntity)
                    .toSet();

            Iterator<DeviceEntity> it = devices.iterator();

            while (it.hasNext()) {

                DeviceEntity device = it.next();

                // Only devices the register actually held and removed stay in the set, so the
                // event does not announce devices that were already gone.
                boolean removed = deviceRegister.remove(device);

                if (!removed) {

                    it.remove();
                }
            }

            if (!devices.isEmpty()) {

                DeviceStateChangedEvent event = new DeviceStateChangedEvent(devices);
                eventMulticaster.multicastEvent(event);
            }
        }

        checkTermination(operation);
    }

    private void checkTermination(AbstractOperation operation) {

        AbstractOperation op = operation;

        // The loop follows getNextOperation through the whole chain and keeps going after a
        // terminated link, so later operations are checked too; each is removed from the register
        // before its afterTermination runs.
        while (op != null) {

            if (op.terminate()) {

                log.debug("Terminating operation '{}'", op);

                operationRegister.remove(op.getRegistrationKey());

                op.afterTermination();
            }

            op = op.getNextOperation();
        }
    }
}
