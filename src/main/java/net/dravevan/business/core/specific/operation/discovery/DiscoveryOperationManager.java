/*
 * Drives one discovery operation from request to its start or immediate finish. A requested event
 * is multicast first. The operation is then registered and initialised with the devices, and its
 * OperationInitInfo decides the rest: a started event when anything was sent, otherwise
 * unregistering and a finished event.
 */
package net.dravevan.business.core.specific.operation.discovery;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.AbstractOpManager;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationRequestedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationStartedEvent;
import net.dravevan.data.schema.device.DeviceEntity;

public final class DiscoveryOperationManager extends AbstractOpManager {

    @NonNull
    private final CoreEventMulticaster eventMulticaster;

    @Builder
    public DiscoveryOperationManager(@NonNull OperationRegister opRegister, @NonNull CoreEventMulticaster eventMulticaster) {
        super(opRegister);

        this.eventMulticaster = eventMulticaster;
    }

    public void runDiscovery(Set<DeviceEntity> devices, DiscoveryOperation discoveryOperation) {
        log.debug("Starting discovery operation '{}' with '{}' requested device(s) ", discoveryOperation.getUuid(), devices.size());
        log.trace("Device(s) '{}'", devices);

        eventMulticaster.multicastEvent(new DiscoveryOperationRequestedEvent(devices.size(), discoveryOperation));

        registerOp(discoveryOperation);
        discoveryOperation.init(devices);

        // A sent count of zero means no device reached any Core, for example because all were
        // filtered or no Core was connected. In that case the operation goes straight from
        // requested to finished, and no started event is published.
        if (discoveryOperation.getInitProcessInfo().getSentCount() > 0) {
            discoveryOperation.start();

            eventMulticaster.multicastEvent(new DiscoveryOperationStartedEvent(discoveryOperation));
        } else {
            unregister(discoveryOperation);
            eventMulticaster.multicastEvent(new DiscoveryOperationFinishedEvent(discoveryOperation));
        }
    }
}
