package net.dravevan.business.core.common.connection;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.zone.domain.RemoteCoreProxyState;
import net.dravevan._new.application.zone.domain.ZoneProxyState;
import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.ResponseReceiver;
import net.dravevan.business.core.common.adapter.RemoteCoreAdapter;
import net.dravevan.business.core.common.connection.event.CoreConnectionCloseEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionOpenEvent;
import net.dravevan.business.core.tcp.RemoteCoreInfo;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.integration.ip.tcp.connection.SocketInfo;
import org.springframework.integration.ip.tcp.connection.TcpConnectionSupport;

import software.pritanor.core_api.CoreRequest;
import software.pritanor.core_api.CoreResponse;

/**
 * Remote/central Core connection representation.
 */
@Slf4j
@Builder
@ToString(onlyExplicitlyIncluded = true)
public class RemoteCoreConnection implements CoreConnection {

    /**
     * Lock the whole object on updating and getting the {@link #currentRemoteCoreInfoAtomicRef}
     */
    private final Object lock = new Object[0];

    /**
     * The amount of seconds we can wait before the connection is declared as not-active
     */
    private final long coreInactivityTimeoutSec;

    /**
     * UUID of the {@link net.dravevan.data.schema.zone.ZoneEntity} which represents the TCP connection
     * controlled by this {@link RemoteCoreConnection}.
     */
    @NonNull
    @Getter
    @ToString.Include
    private final String zoneUuid;

    /**
     * A instance of {@link RemoteCoreAdapter}
     */
    @NonNull
    private final RemoteCoreAdapter coreAdapter;

    /**
     * Reference to dravevan response receiver.
     */
    @NonNull
    private final ResponseReceiver dravevanResponseReceiver;

    /**
     * {@link CoreEventMulticaster} instance.
     */
    @NonNull
    private final CoreEventMulticaster eventMulticaster;

    /**
     * Access to the {@link RepositoryProvider} in order to look up the
     * {@link net.dravevan.data.schema.zone.ZoneEntity} linked to the proxy Core by its UUID
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;

    /**
     * Null means no TCP connection is configured. Every write happens while holding lock, so the
     * atomic compare-and-set only tells first configuration apart from a repeat.
     */
    private final AtomicReference<RemoteCoreInfo> currentRemoteCoreInfoAtomicRef = new AtomicReference<>();


    /*
        Defaults to Instant.MIN, so the connection is not active until something is received
    */
    @Builder.Default
    private volatile Instant lastReceiveTime = Instant.MIN;

    /**
     * Returns true if this connection is active. That means we have experienced communication within the
     * last {@link #coreInactivityTimeoutSec} seconds.
     *
     * @return True if connection is active.
     */
    @Override
    public boolean isActive() {

        log.trace("Checking remote core active state for zone '{}'", zoneUuid);

        // Active means the last receive is strictly less than the timeout ago. For example, with a
        // 30 s timeout and a last receive 10 s ago, 10 - 30 = -20 is negative, so the connection
        // is active; at exactly 30 s the result is zero and it is not. Instant.MIN gives a huge
        // positive span, so the connection stays inactive until something arrives.
        final boolean active = Duration.between(lastReceiveTime, Instant.now())
                .minusSeconds(coreInactivityTimeoutSec)
                .isNegative();

        log.trace("Remote core active '{}' for zone '{}'", active, zoneUuid);

        return active;
    }


    /**
     * Return true if the connection it up and active. This method is not meant to test if this connection is
     * operational on application level. That is done in {@link #isActive()}
     *
     * @return True if TCP channel is active
     */
    @Override
    public boolean isConnected() {

        synchronized (lock) {

            final RemoteCoreInfo remoteCoreInfo = currentRemoteCoreInfoAtomicRef.get();

            if (remoteCoreInfo == null) {

                return false;
            } else {

                final TcpConnectionSupport tcpConnection = remoteCoreInfo.getTcpConnection();

                if (tcpConnection.isOpen()) {

                    return true;
                } else {

                    // A closed TCP channel is dropped here so that a later setConnected can
                    // succeed. No close event is published on this path, unlike close().
                    currentRemoteCoreInfoAtomicRef.set(null);

                    return false;
                }
            }
        }
    }


    /**
     * Configure for connection handling. At this point the handshake between dravevan is this core is already done
     * we just have to setup the underlying data structure.
     *
     * @param negotiationResult result of the handshake with the remote core
     * @return true if successful and false if already configured
     */
    public boolean setConnected(RemoteCoreInfo negotiationResult) {

        synchronized (lock) {

            // negotiationResult must be non-null, because it is dereferenced here before the
            // compare-and-set.
            log.trace("Configuring physical connection '{}' zone '{}'",
                    negotiationResult.getTcpConnection().getConnectionId(), zoneUuid);

            // Only the first negotiation is accepted. A second one returns false and leaves the
            // existing TCP connection in place, and it is not closed here.
            final boolean configured = currentRemoteCoreInfoAtomicRef.compareAndSet(null,
                    negotiationResult);

            if (configured) {

                log.trace("Physical connection configured");

                // The receive time is set before the open event, so the new connection counts as
                // active from the start instead of waiting for a first response.
                updateLastReceiveTime();

                publishOpenEvent();
            } else {

                log.trace("Physical connection already configured");
            }

            return configured;
        }
    }


    /**
     * Close the current TCP channel if open.
     *
     * @param connectionDeleted True if the connection was deleted
     */
    @Override
    public void close(boolean connectionDeleted) {

        synchronized (lock) {

            log.trace("Closing connection, zone '{}'", zoneUuid);

            final RemoteCoreInfo coreInfo = currentRemoteCoreInfoAtomicRef.get();

            if (coreInfo != null) {

                final TcpConnectionSupport tcpConnection = coreInfo.getTcpConnection();

                log.trace("Closing physical connection '{}'", tcpConnection.getConnectionId());

                // The close event must be published before the reference is cleared, because
                // publishCloseEvent reads isRemoteCoreVersionDifferent(), which returns false once
                // the info is gone.
                tcpConnection.close();

                publishCloseEvent(connectionDeleted);

                currentRemoteCoreInfoAtomicRef.set(null);
            } else {

                log.trace("Physical connection not configured");
            }
        }
    }

    @Override
    public ZoneProxyState getProxyState() {
        // Java monitors are reentrant, so the nested synchronized calls below run under this same
        // lock. All fields of the state then come from one snapshot of the connection.
        synchronized (lock) {
            CoreSocketInfo coreSocketInfo = getCoreSocketInfo();
            if (coreSocketInfo == null) {
                return RemoteCoreProxyState.builder()
                        .isConnected(false)
                        .build();
            }
            return RemoteCoreProxyState.builder()
                    .proxyAddress(coreSocketInfo.getAddress())
                    .proxyPort(coreSocketInfo.getPort())
                    .isConnected(true)
                    .remoteCoreVersion(getRemoteCoreVersion())
                    .isRemoteCoreVersionDifferent(isRemoteCoreVersionDifferent())
                    .build();
        }
    }


    /**
     * Get the connection id or null if not available. Returns null if not connected.
     *
     * @return Connection id or null if not connected
     */
    public String getConnectionId() {

        synchronized (lock) {

            log.trace("Getting connection id");

            final RemoteCoreInfo remoteCoreInfo = currentRemoteCoreInfoAtomicRef.get();

            if (remoteCoreInfo == null) {

                log.trace("Physical connection not configured");

                return null;
            }

            final String connectionId = remoteCoreInfo.getTcpConnection().getConnectionId();

            log.trace("Returning '{}'", connectionId);

            return connectionId;
        }

    }

    /**
     * Gets the remote core version string.
     *
     * @return remote core version, or "unknown" if not connected
     */
    private String getRemoteCoreVersion() {
        // This method takes no lock of its own. Its only caller, getProxyState, already holds
        // lock.
        final RemoteCoreInfo remoteCoreInfo = currentRemoteCoreInfoAtomicRef.get();
        if (remoteCoreInfo == null) {
            return "unknown";
        }
        return remoteCoreInfo.getRemoteCoreVersion();
    }

    /**
     * <p>Reports whether the remote core version differs from the Dravevan version</p>
     *
     * @return true if the versions differ, false if they match or if not connected
     */
    public boolean isRemoteCoreVersionDifferent() {
        synchronized (lock) {
            final RemoteCoreInfo remoteCoreInfo = currentRemoteCoreInfoAtomicRef.get();
            if (remoteCoreInfo == null) {
                return false;
            }
            return remoteCoreInfo.isRemoteCoreVersionDifferent();
        }
    }


    @Override
    public boolean send(CoreRequest request) {

        synchronized (lock) {

            final RemoteCoreInfo remoteCoreInfo = currentRemoteCoreInfoAtomicRef.get();

            if (remoteCoreInfo == null) {

                log.warn("Failed to send request. Underlying TCP connection is not configured");

                return false;
            }

            // The lock is held during the send, so close() cannot clear the connection between the
            // lookup and the adapter call.
            return coreAdapter.send(request, remoteCoreInfo.getTcpConnection().getConnectionId());
        }
    }


    /**
     * Route the Proxy Core {@link CoreResponse} message to Dravevan. No locking is done here.
     *
     * @param response Received response
     */
    @Override
    public void receive(CoreResponse response) {

        // This runs without the lock. lastReceiveTime is volatile, so isActive() on other threads
        // sees the update.
        updateLastReceiveTime();

        dravevanResponseReceiver.receive(response);
    }


    /**
     * Update the last receive time to now of type {@link Instant}
     */
    public void updateLastReceiveTime() {

        final Instant now = Instant.now();

        log.trace("Updating last received time to '{}' for zone '{}'", now, zoneUuid);

        this.lastReceiveTime = now;
    }


    /**
     * Get the socket info about the underlying proxy core connection.
     *
     * @return current {@link CoreSocketInfo}, or null if not configured
     */
    public CoreSocketInfo getCoreSocketInfo() {

        synchronized (lock) {

            log.trace("Getting physical connection info");

            final RemoteCoreInfo remoteCoreInfo = currentRemoteCoreInfoAtomicRef.get();

            if (remoteCoreInfo == null) {

                log.trace("Physical connection not configured, returning null");

                return null;
            }

            final CoreSocketInfo socketInfo = getCoreSocketInfo(remoteCoreInfo.getTcpConnection());

            log.trace("Returning '{}'", socketInfo);

            return socketInfo;
        }
    }


    /**
     * Resolve the {@link CoreSocketInfo} object from the tcpConnectionSupport
     *
     * @param tcpConnectionSupport Spring connection
     * @return {@link CoreSocketInfo} object
     */
    private CoreSocketInfo getCoreSocketInfo(TcpConnectionSupport tcpConnectionSupport) {

        log.debug("Resolving socket info");

        final SocketInfo socketInfo = tcpConnectionSupport.getSocketInfo();

        log.debug("Using socket info '{}'", socketInfo);

        final SocketAddress remoteSocketAddress = socketInfo.getRemoteSocketAddress();

        // If the remote address is not an InetSocketAddress, the result is port -1 with address
        // "unresolved".
        int port = -1;
        String address = null;

        if (remoteSocketAddress instanceof InetSocketAddress) {
            final InetSocketAddress isa = (InetSocketAddress) remoteSocketAddress;
            port = isa.getPort();
            // getHostString returns the host name or literal address as held, without a reverse
            // DNS lookup.
            address = isa.getHostString();
        }

        address = address != null ? address : "unresolved";

        log.debug("Resolved, address: '{}', port: '{}'", address, port);

        return new CoreSocketInfo(address, port);
    }

    private void publishOpenEvent() {
        // A missing zone only logs a warning. The connection stays configured and setConnected
        // still returns true.
        final Optional<ZoneEntity> optionalZone = repositoryProvider.lookup(ZoneRepository.class)
                .findByUuid(zoneUuid);

        if (optionalZone.isPresent()) {
            final ZoneEntity zone = optionalZone.get();
            eventMulticaster.multicastEvent(new CoreConnectionOpenEvent(this, zone.getName(), zone.getNumber()));
        } else {
            log.warn("Failed to publish CoreConnectionOpenEvent, zone with uuid '{}' not found", zoneUuid);
        }
    }

    private void publishCloseEvent(boolean connectionDeleted) {
        // As with the open event, a missing zone skips the event. The TCP connection is already
        // closed at this point.
        final Optional<ZoneEntity> optionalZone = repositoryProvider.lookup(ZoneRepository.class)
                .findByUuid(zoneUuid);

        if (optionalZone.isPresent()) {
            final ZoneEntity zone = optionalZone.get();
            eventMulticaster.multicastEvent(
                    new CoreConnectionCloseEvent(
                            this,
                            zone.getName(),
                            zone.getNumber(),
                            connectionDeleted,
                            isRemoteCoreVersionDifferent())
            );
        } else {
            log.warn("Failed to publish CoreConnectionCloseEvent, zone with uuid '{}' not found", zoneUuid);
        }
    }

}
