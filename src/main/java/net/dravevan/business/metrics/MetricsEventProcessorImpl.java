/*
 * Turns application events about user sessions, license refreshes, imports, discovery, backup,
 * push and network scan operations and jobs, and core connections into updates on one
 * RuntimeMetricsContainer. Each handler implements a listener method declared in
 * MetricsEventProcessor and keeps no state of its own. It pulls out the fields the container needs
 * and forwards them. The only filtering drops duplicated scan finishes and connections that are
 * not remote cores.
 */
package net.dravevan.business.metrics;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.common.connection.RemoteCoreConnection;
import net.dravevan.business.core.common.connection.event.CoreConnectionCloseEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionOpenEvent;
import net.dravevan.business.core.specific.event.NewJobStartedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupJobFinishedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationStartedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryJobFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationStartedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushJobFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationStartedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanJobFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationStartedEvent;
import net.dravevan.data.schema.zone.ProxyType;

import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent;
import software.pritanor.dravevan.licensing.spi.event.LicenseRefreshedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportStartedEvent;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
class MetricsEventProcessorImpl implements MetricsEventProcessor {

    /**
     * The shared counter store; the configuration passes the same instance it schedules. Lombok
     * rejects null here with NullPointerException.
     */
    @NonNull
    private final RuntimeMetricsContainer metrics;

    @Override
    public void on(final DravevanUserLoginSuccessfulEvent e) {
        log.trace("Incrementing: 'logged user counter'");

        // The container returns the counter after the change. Each login adds one and each logout
        // subtracts one with no pairing, so 3 logins and 1 logout give 2.
        int newValue = metrics.incrementLoggedUserCounter();

        log.trace("Incremented to '{}'", newValue);
    }

    @Override
    public void on(final DravevanUserLogoutEvent e) {
        log.trace("Decrementing: 'logged user counter'");

        int newValue = metrics.decrementLoggedUserCounter();

        log.trace("Decremented to '{}'", newValue);
    }

    @Override
    public void on(final LicenseRefreshedEvent event) {
        // Argument order is used seats, then total seats; 7 used of 10 is passed as (7, 10).
        metrics.updateLicenseKeyUsage(event.getUsedSeats(), event.getTotalSeats());
    }

    @Override
    public void on(final ImportStartedEvent e) {
        log.trace("Incrementing: 'import counter'");

        // The import counter comes back as a long, while the session counter is an int.
        long newValue = metrics.incrementImportRanCounter();

        log.trace("Incremented to '{}'", newValue);
    }

    @Override
    public void on(final DiscoveryOperationStartedEvent e) {
        metrics.discoveryOperationStarted(e.getOperation());
    }

    @Override
    public void on(final DiscoveryOperationFinishedEvent e) {
        metrics.discoveryOperationFinished(e.getOperation());
    }

    @Override
    public void on(final DiscoveryJobFinishedEvent e) {
        // Discovery and backup job results pass operation id, zone UUID, duration and the denied
        // flag. Push and scan job results pass only the id and zone.
        metrics.discoveryJobFinished(e.getOpId(), e.getZoneUuid(), e.getDuration(), e.isDenied());
    }

    @Override
    public void on(final BackupOperationStartedEvent e) {
        metrics.backupOperationStarted(e.getOperation());
    }

    @Override
    public void on(final BackupOperationFinishedEvent e) {
        metrics.backupOperationFinished(e.getOperation());
    }

    @Override
    public void on(final BackupJobFinishedEvent e) {
        metrics.backupJobFinished(e.getOpId(), e.getZoneUuid(), e.getDuration(), e.isDenied());
    }

    @Override
    public void on(final PushOperationStartedEvent e) {
        metrics.pushOperationStarted(e.getOperation());
    }

    @Override
    public void on(final PushOperationFinishedEvent e) {
        metrics.pushOperationFinished(e.getOperation());
    }

    @Override
    public void on(final PushJobFinishedEvent e) {
        metrics.pushJobFinished(e.getOpId(), e.getZoneUuid());
    }

    @Override
    public void on(final NetworkScanOperationStartedEvent e) {
        metrics.scanOperationStarted(e.getOperation());
    }

    @Override
    public void on(final NetworkScanOperationFinishedEvent e) {
        // A scan finish flagged as duplicated returns before touching the container, so only
        // unflagged finish events reach scanOperationFinished.
        if (e.isDuplicated()) {
            return;
        }
        metrics.scanOperationFinished(e.getOperation());
    }

    @Override
    public void on(final NetworkScanJobFinishedEvent e) {
        metrics.scanJobFinished(e.getOpId(), e.getZoneUuid());
    }

    @Override
    public void on(final NewJobStartedEvent e) {
        metrics.newJobStarted(e.getOpId(), e.getZoneUuid(), e.getJobType());
    }

    @Override
    public void on(final CoreConnectionOpenEvent e) {
        // Only connections whose proxy type is REMOTE_CORE are counted, and any other type leaves
        // the metrics unchanged. The cast below relies on such a connection being a
        // RemoteCoreConnection.
        if (e.getCoreConnection().getProxyState().getProxyType() == ProxyType.REMOTE_CORE) {
            RemoteCoreConnection coreConnection = (RemoteCoreConnection) e.getCoreConnection();
            // A remote core with a different version updates both the invalid tally and the
            // general open tally.
            if (coreConnection.isRemoteCoreVersionDifferent()) {
                metrics.invalidCoreConnectionOpened();
            }
            metrics.coreConnectionOpened();
        }
    }

    @Override
    public void on(final CoreConnectionCloseEvent e) {
        if (e.getCoreConnection().getProxyState().getProxyType() == ProxyType.REMOTE_CORE) {
            // On close, the version mismatch is read from the event rather than the connection, so
            // no cast is needed. The invalid and general tallies are updated in the same order as
            // on open.
            if (e.isRemoteCoreVersionDifferent()) {
                metrics.invalidCoreConnectionClosed();
            }
            metrics.coreConnectionClosed();
        }
    }
}
