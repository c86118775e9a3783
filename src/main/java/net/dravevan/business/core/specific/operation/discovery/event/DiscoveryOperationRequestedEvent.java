package net.dravevan.business.core.specific.operation.discovery.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.data.AbstractDravevanEvent;

/**
 * Event published when a device discovery operation is requested.
 */
@Getter
@ToString
public final class DiscoveryOperationRequestedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 1037802070983519465L;

    private final int devicesCount;

    private final DiscoveryOperation operation;

    /**
     * Mark that a new Device discovery operation has been requested.
     *
     * @param devicesCount count of devices involved
     * @param operation    the requested {@link DiscoveryOperation}
     */
    public DiscoveryOperationRequestedEvent(int devicesCount, @NonNull DiscoveryOperation operation) {
        // The count is stored as given and is not checked against the operation, so zero or
        // negative values pass through.
        this.devicesCount = devicesCount;
        this.operation = operation;
        // Set in the constructor, so every instance of this event carries the ignore-user-info
        // flag.
        setIgnoreUserInfo(true);
    }
}
