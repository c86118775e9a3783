/*
 * Immutable event carrying the discovery operation that has started; Lombok generates the getter
 * and toString, and the constructor throws NullPointerException on a null operation.
 */
package net.dravevan.business.core.specific.operation.discovery.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.data.AbstractDravevanEvent;

@Getter
@ToString
public class DiscoveryOperationStartedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 7402089707195671611L;

    private final DiscoveryOperation operation;

    /**
     * Mark that a discovery operation has started.
     *
     * @param operation the started DISCOVERY {@link DiscoveryOperation}
     */
    public DiscoveryOperationStartedEvent(@NonNull DiscoveryOperation operation) {
        this.operation = operation;
        // Every instance sets this flag, just as the requested event does.
        setIgnoreUserInfo(true);
    }
}
