/*
 * Applies Core's answer to an operation start request, which splits the jobs into rejected,
 * accepted and denied sets. Rejected jobs come first: the operation drops them, and their devices
 * are removed from the device register and saved. Accepted jobs then move their devices to the
 * state the operation resolves, and those devices are saved. Denied jobs are only handed to the
 * operation. Devices touched by the first two steps are gathered into one set and published in a
 * single state change event, so one response produces at most one event.
 */
package net.dravevan.business.core.specific.handler;

import com.google.common.collect.Sets;

import java.util.Collections;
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
import net.dravevan.common.lang.Identity;
import net.dravevan.data.DeviceState;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.schema.device.DeviceEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.operation.OperationStartResponse;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Builder
public class OperationStartedResponseHandler {

    private static final Logger log = LoggerFactory.getLogger(OperationStartedResponseHandler.class);

    @NonNull
    private final CoreEventMulticaster eventMulticaster;

    @NonNull
    private final OperationRegister operationRegister;

    @NonNull
    private final DeviceRegister deviceRegister;

    @NonNull
    private final DeviceRepository deviceRepo;

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @NonNull
    private final DeviceMapper deviceMapper;

    public void handleResponse(OperationStartResponse response) {

        log.debug("Handling operation start response for '{}', accepted '{}', rejected '{}'", response.getOpId(), response.getAcceptedJobs().size(),
                response.getRejectedJobs().size());

        String operationId = response.getOpId();

        log.debug("Looking for operation in register '{}'", response.getOpId());

        AbstractOperation operation = operationRegister.getByUuid(operationId);

        if (operation == null) {

            log.debug("Failed, operation not found");

            return;
        }

        // Collects devices from both the reject and accept steps; for example, rejected {d1} and
        // accepted {d2, d3} with d3 in NONE yield an event for d1 and d2 only.
        Set<DeviceEntity> changedStateDevices = Sets.newHashSet();

        Set<String> rejectedJobs = response.getRejectedJobs();

        if (!rejectedJobs.isEmpty()) {

            // A failing device lookup inside rejectJobs is not caught, so it leaves this method
            // before accepted and denied jobs are handled.
            Set<DeviceEntity> affectedDevices = rejectJobs(operation, rejectedJobs, response.getZoneId());
            changedStateDevices.addAll(affectedDevices);
        }

        Set<String> acceptedJobs = response.getAcceptedJobs();

        if (!acceptedJobs.isEmpty()) {

            Set<DeviceEntity> affectedDevices = acceptJobs(operation, acceptedJobs);
            changedStateDevices.addAll(affectedDevices);
        }

        Set<String> deniedJobs = response.getDeniedJobs();

        if (!deniedJobs.isEmpty()) {

            // Denied jobs change no device state here and add nothing to the event.
            denyJobs(operation, deniedJobs, response.getZoneId());
        }

        if (!changedStateDevices.isEmpty()) {

            DeviceStateChangedEvent event = new DeviceStateChangedEvent(changedStateDevices);
            eventMulticaster.multicastEvent(event);
        }
    }

    private void denyJobs(AbstractOperation operation, Set<String> deniedJobs, String zoneUuid) {

        // Each denied job is first checked with canProcess for the zone, so the operation only
        // handles denials for jobs it still accepts.
        deniedJobs.stream()
                .filter(job -> operation.canProcess(job, zoneUuid))
                .forEach(job -> operation.handleDeniedJob(job, zoneUuid));
    }

    private Set<DeviceEntity> acceptJobs(AbstractOperation operation, Set<String> queuedJobs) {

        log.debug("Changing device state to queued for accepted job(s) '{}'", queuedJobs.size());

        if (!operation.isDeviceRelatedOperation()) {

            log.debug("Network scan operation is not device related, skipping");

            return Collections.emptySet();
        }

        log.debug("Fetching device(s)...");

        Set<DeviceEntity> devices;

        try {

            // Accepted job ids are used as device identities, and any lookup failure gives up on
            // the whole accept step, reporting no changed devices.
            devices = deviceDatabaseService.findAllByIdentityInAndFetchZone(queuedJobs.stream().map(Identity::of).collect(Collectors.toList()))
                    .getData()
                    .map(deviceMapper::toEntity)
                    .toSet();

        } catch (Exception e) {

            log.warn("Failed to fetch device(s)", e);

            return Collections.emptySet();
        }

        Iterator<DeviceEntity> it = devices.iterator();

        while (it.hasNext()) {

            DeviceEntity device = it.next();

            log.debug("Changing device state to QUEUED for '{}'", device.getUuid());

            DeviceState currentDeviceState = deviceRegister.getDeviceState(device.getUuid());

            if (currentDeviceState != DeviceState.NONE) {

                DeviceState newDeviceState = operation.resolveNextDeviceState(currentDeviceState);

                boolean changed = deviceRegister.changeState(device, newDeviceState);

                // A device whose register state did not change is dropped, so it is neither saved
                // nor announced.
                if (!changed) {

                    it.remove();
                }
            } else {

                // A device in NONE keeps its state and is dropped, so it is neither saved nor
                // announced.
                log.debug("Cannot change device state from NONE to QUEUED for device '{}'", device.getUuid());
                it.remove();
            }
        }

        try {
            // Only devices with a changed register state reach this save; a save failure is logged
            // and the devices are still returned for the event.
            deviceRepo.saveAll(devices);

        } catch (Exception e) {

            log.warn("Failed to save device(s) after state change to QUEUED", e);
        }

        return devices;
    }

    private Set<DeviceEntity> rejectJobs(AbstractOperation operation, Set<String> rejectedJobs, String zoneUuid) {

        Iterator<String> jobIt = rejectedJobs.iterator();

        while (jobIt.hasNext()) {

            String job = jobIt.next();

            // A false result from rejectJob removes the job, so only jobs the operation actually
            // gave up are used for the device lookup below.
            boolean cancelled = operation.rejectJob(job, zoneUuid);

            if (!cancelled) {

                jobIt.remove();
            }
        }

        // remove the devices of rejected jobs from the device register and save them
        if (operation.isDeviceRelatedOperation() && !rejectedJobs.isEmpty()) {

            Set<DeviceEntity> devices = deviceDatabaseService.findAllByIdentityInAndFetchZone(rejectedJobs.stream().map(Identity::of).collect(Collectors.toList()))
                    .getData()
                    .map(deviceMapper::toEntity)
                    .toSet();

            Iterator<DeviceEntity> it = devices.iterator();

            while (it.hasNext()) {

                DeviceEntity device = it.next();

                // Devices the register did not hold are dropped, leaving only those whose register
                // entry was removed for saving and announcing.
                boolean removed = deviceRegister.remove(device);

                if (!removed) {

                    it.remove();
                }
            }

            try {
                deviceRepo.saveAll(devices);

            } catch (Exception e) {

                log.warn("Failed to save devices after state change NONE", e);
            }

            // The returned devices join the response's changed set; a non-device operation or no
            // remaining jobs yields an empty set instead.
            return devices;
        }

        return Collections.emptySet();
    }
}
