/*
 * Reports a discovery operation's job outcome by holding only the operation and reading its result
 * on every call, so no counts or job sets are stored in the event. The constructor rejects a null
 * operation and flags the event to ignore user info.
 */
package net.dravevan.business.core.specific.operation.discovery.event;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.business.core.specific.operation.event.AbstractOperationFinishedEvent;

public class DiscoveryOperationFinishedEvent extends AbstractOperationFinishedEvent {

    private static final long serialVersionUID = -7043414777925992562L;

    private final DiscoveryOperation operation;

    public DiscoveryOperationFinishedEvent(@NonNull final DiscoveryOperation operation) {
        this.setIgnoreUserInfo(true);
        this.operation = operation;
    }

    @Override
    public int getSuccessfulJobsCount() {
        return this.operation.getResult().getSuccessfulJobs().size();
    }

    @Override
    public int getFailedJobsCount() {
        // Derived from getFailedJobs so this count and the returned set come from the same source.
        return this.getFailedJobs().size();
    }

    @Override
    public Set<String> getFailedJobs() {
        // Hands back the result's own set rather than a copy.
        return this.operation.getResult().getFailedJobs();
    }

    @Override
    protected AbstractOperation getOp() {
        return this.operation;
    }

    public DiscoveryOperation getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        // Prints only the operation.
        return "DiscoveryOperationFinishedEvent(operation=" + this.getOperation() + ")";
    }
}
