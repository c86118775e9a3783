/*
 * Exposes a finished operation's job counts and filtered-device sets to event listeners by reading
 * them from the operation that subclasses supply through getOp(), mostly from its init process
 * info. Subclasses also supply the successful and failed job counts and the failed jobs, and
 * isSuccessful and isFailed combine those with the operation's denied count. Each concrete getter
 * reads the operation again on every call, so its results follow the operation's current state.
 */
package net.dravevan.business.core.specific.operation.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.dravevan.business.core.specific.operation.AbstractOperation;

/**
 * Abstract Application Context event which has the results of the device filtering the operation required. Basically
 * wraps the operation data and exposes values for the abstract event.
 *
 */

public abstract class AbstractOperationFinishedEvent extends AbstractOperationEvent {

    private static final long serialVersionUID = -1479874411107383633L;

    /**
     * Success needs no failed or denied jobs and at least one successful job. For example, 3
     * successful, 0 failed and 1 denied gives false because isFailed is true, and zero jobs of
     * every kind is neither successful nor failed.
     */
    public boolean isSuccessful() {
        return !isFailed() && getSuccessfulJobsCount() > 0;
    }

    /**
     * Denied jobs count as failures alongside failed ones, so 0 failed and 2 denied still gives
     * true.
     */
    public boolean isFailed() {
        return getFailedJobsCount() + getDeniedJobsCount() > 0;
    }

    public int getRequestedCount() {
        return getOp().getInitProcessInfo().getRequestedCount();
    }

    public int getFilteredCount() {
        return getOp().getInitProcessInfo().getFilteredCount();
    }

    /**
     * Builds a new map on each call, keyed by a printable label for each filter reason.
     * LinkedHashMap keeps the labels in the order they are added below, and empty reasons are left
     * out, so an operation with nothing filtered yields an empty map.
     */
    public Map<String, Set<String>> getFilteredDevices() {
        final Map<String, Set<String>> filteredDevicesList = new LinkedHashMap<>();
        if (!getOp().getInitProcessInfo().getUnManaged().isEmpty()) {
            filteredDevicesList.put("- un-managed: ", getOp().getInitProcessInfo().getUnManaged());
        }
        if (!getOp().getInitProcessInfo().getDisabledConnector().isEmpty()) {
            filteredDevicesList.put("- disabled connector: ", getOp().getInitProcessInfo().getDisabledConnector());
        }
        if (!getOp().getInitProcessInfo().getOtherJobRunning().isEmpty()) {
            filteredDevicesList.put("- other job running: ", getOp().getInitProcessInfo().getOtherJobRunning());
        }
        if (!getOp().getInitProcessInfo().getCoreNotConnected().isEmpty()) {
            filteredDevicesList.put("- failed to send request to remote core: ", getOp().getInitProcessInfo().getCoreNotConnected());
        }
        if (!getOp().getInitProcessInfo().getNotFoundInDatabase().isEmpty()) {
            filteredDevicesList.put("- not found in database: ", getOp().getInitProcessInfo().getNotFoundInDatabase());
        }
        if (!getOp().getInitProcessInfo().getUnDiscovered().isEmpty()) {
            filteredDevicesList.put("- un-discovered: ", getOp().getInitProcessInfo().getUnDiscovered());
        }
        return filteredDevicesList;
    }

    public int getUnManagedCount() {
        return getOp().getInitProcessInfo().getUnManaged().size();
    }

    public int getDisabledConnectorsCount() {
        return getOp().getInitProcessInfo().getDisabledConnector().size();
    }

    public int getOtherJobsRunningCount() {
        return getOp().getInitProcessInfo().getOtherJobRunning().size();
    }

    public int getFailedToSendRequestCount() {
        return getOp().getInitProcessInfo().getCoreNotConnected().size();
    }

    public int getNotFoundInDatabaseCount() {
        return getOp().getInitProcessInfo().getNotFoundInDatabase().size();
    }

    public int getUnDiscoveredCount() {
        return getOp().getInitProcessInfo().getUnDiscovered().size();
    }

    public long getSentForOperationCount() {
        return getOp().getInitProcessInfo().getSentCount();
    }

    /**
     * Jobs the operation left unprocessed are the ones reported as timed out.
     */
    public int getTimedOutJobsCount() {
        return getOp().getUnprocessedJobCount();
    }

    public int getDiscardJobsCount() {
        return getOp().getDiscardJobsCount();
    }

    public int getDeniedJobsCount() {
        return getOp().getDeniedJobsCount();
    }

    public abstract int getSuccessfulJobsCount();

    public abstract int getFailedJobsCount();

    public abstract Set<String> getFailedJobs();

    /**
     * Every value above is read from this operation.
     */
    protected abstract AbstractOperation getOp();

}
