/*
 * Helpers shared by operation initializers. They turn devices into history-job entities through
 * the producer. They claim devices for an operation in the device register, then release them and
 * announce the change as a DeviceStateChangedEvent. They also check whether a device has any
 * enabled connector, and copy a zone's NetXMS proxy settings into the message type sent to the
 * core.
 */
package net.dravevan.business.core.specific.operation;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.specific.event.DeviceStateChangedEvent;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.schema.device.DeviceConnectionEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.data.NetxmsProxyData;

public abstract class AbstractOpInitializer {

    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    private final CoreEventMulticaster eventMulticaster;
    private final DeviceHistoryJobProducer deviceHistoryJobProducer;
    private final DeviceRegister deviceRegister;

    protected AbstractOpInitializer(@NonNull CoreEventMulticaster eventMulticaster,
                                    @NonNull DeviceHistoryJobProducer deviceHistoryJobProducer,
                                    @NonNull DeviceRegister deviceRegister) {

        this.eventMulticaster = eventMulticaster;
        this.deviceHistoryJobProducer = deviceHistoryJobProducer;
        this.deviceRegister = deviceRegister;
    }

    /**
     * Builds one job per device through the producer, all with the same type and error. Results
     * are collected into a hash set, so jobs that are equal collapse into one. An empty input
     * returns the shared immutable empty set.
     */
    protected Set<DeviceHistoryJobEntity> createHistoryJobs(Set<DeviceEntity> devices, JobType jobType, String error) {

        log.debug("Creating history job(s) for '{}' device(s) with error '{}'", devices.size(), error);

        if (devices.isEmpty()) {
            return Collections.emptySet();
        }

        return devices.stream()
                .map(d -> deviceHistoryJobProducer.get(d, jobType, error))
                .collect(Collectors.toSet());
    }

    /**
     * Returns only the devices the register accepted for this operation. For example, with three
     * devices where one register call returns false, two come back, and the caller works with that
     * subset.
     */
    protected Set<DeviceEntity> registerDevices(Set<DeviceEntity> devices, AbstractOperation operation) {

        log.debug("Registering '{}' device(s) for operation '{}'", devices.size(), operation.getUuid());

        Set<DeviceEntity> registeredDevices = Sets.newHashSetWithExpectedSize(devices.size());

        for (DeviceEntity device : devices) {

            boolean registered = deviceRegister.register(device, operation);

            if (registered) {
                registeredDevices.add(device);
            }
        }

        return registeredDevices;
    }

    /**
     * Removes every device first, then publishes one state-change event for the whole set.
     * Publishing is skipped when the set is empty.
     */
    protected void unregisterDevices(Set<DeviceEntity> devices) {

        log.debug("Unregistering '{}' device(s)", devices.size());

        for (DeviceEntity device : devices) {
            deviceRegister.remove(device);
        }

        publishDeviceStateChange(devices);
    }

    protected void publishDeviceStateChange(Set<DeviceEntity> devices) {

        if (devices != null && !devices.isEmpty()) {
            // Listeners get a read-only view of the caller's set, not a copy, so later changes by
            // the caller show through.
            eventMulticaster.multicastEvent(new DeviceStateChangedEvent(Collections.unmodifiableSet(devices)));
        }
    }

    /**
     * Only an explicit TRUE counts as enabled, so a null flag counts as disabled. A device with no
     * connections yields true.
     */
    protected boolean hasOnlyDisabledConnectors(DeviceEntity device) {

        for (DeviceConnectionEntity conn : device.getDeviceConnections()) {

            if (Boolean.TRUE.equals(conn.getConnectorConfig().getEnabled())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when the zone has no proxy data. Otherwise it returns a new object with
     * address, port, username, password and TCP proxy node id copied field by field.
     */
    protected NetxmsProxyData getNetxmsProxyData(@NonNull ZoneEntity zone) {
        NetxmsProxyData netxmsProxyData = new NetxmsProxyData();
        if (zone.getNetxmsProxyData() != null) {
            netxmsProxyData.setAddress(zone.getNetxmsProxyData().getAddress());
            netxmsProxyData.setPort(zone.getNetxmsProxyData().getPort());
            netxmsProxyData.setUsername(zone.getNetxmsProxyData().getUsername());
            netxmsProxyData.setPassword(zone.getNetxmsProxyData().getPassword());
            netxmsProxyData.setTcpProxyNodeId(zone.getNetxmsProxyData().getTcpProxyNodeId());
            return netxmsProxyData;
        } else {
            return null;
        }
    }
}
