/*
 * Tracks one zone's connection to an embedded core: it holds the connection state, passes requests
 * to the core adapter and responses to a receiver, and records when the last response arrived.
 * State changes made through setConnectionState or close publish open, invalid or close events
 * through the event multicaster. Each event carries the zone's name and number, looked up by uuid
 * in the zone repository. State reads and writes are synchronized on the instance, while the
 * receive time is volatile and read without the lock. Equality and hashing use only the zone uuid.
 */
package net.dravevan.business.core.common.connection;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan._new.application.zone.domain.NetxmsProxyState;
import net.dravevan._new.application.zone.domain.ZoneProxyState;
import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.ResponseReceiver;
import net.dravevan.business.core.common.adapter.EmbeddedCoreAdapter;
import net.dravevan.business.core.common.connection.event.CoreConnectionCloseEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionInvalidEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionOpenEvent;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.CoreRequest;
import software.pritanor.core_api.CoreResponse;

@Builder
@EqualsAndHashCode(of = {"zoneUuid"})
@ToString(of = {"zoneUuid", "netxmsProxyData"})
public class NetxmsCoreConnection implements CoreConnection {

    private static final Logger log = LoggerFactory.getLogger(NetxmsCoreConnection.class);

    // Seconds after the last response during which isActive reports true; a primitive not set on
    // the builder is zero.
    private final long coreInactivityTimeoutSec;

    @Getter
    @NonNull
    private final String zoneUuid;

    @NonNull
    private final ResponseReceiver dravevanResponseReceiver;

    @NonNull
    private final EmbeddedCoreAdapter coreAdapter;

    @NonNull
    private final CoreEventMulticaster eventMulticaster;

    @Builder.Default
    private ConnectionState connectionState = ConnectionState.initial();

    // Instant.MIN keeps isActive false until the first response arrives; volatile because receive
    // writes it without the lock.
    @Builder.Default
    private volatile Instant lastReceiveTime = Instant.MIN;

    @Getter
    @NonNull
    private final NetxmsProxyDataEntity netxmsProxyData;

    @NonNull
    private final RepositoryProvider repositoryProvider;

    public synchronized ConnectionState getState() {
        return connectionState;
    }

    // active while the last response arrived within the inactivity timeout
    @Override
    public boolean isActive() {
        // With a 30 second timeout, a response 10 seconds ago gives 10 - 30 = -20, which is
        // negative, so the connection is active. At 40 seconds ago it gives +10, so inactive. At
        // exactly 30 seconds it gives zero, which is not negative, so inactive.
        return Duration.between(lastReceiveTime, Instant.now()).minusSeconds(coreInactivityTimeoutSec).isNegative();
    }

    @Override
    public synchronized boolean isConnected() {
        return connectionState.is(NetxmsConnectionState.CONNECTED);
    }

    public synchronized void setConnectionState(final ConnectionState newConnectionState) {
        // Rejects the same instance that initial() returns; the initial state comes only from the
        // builder default.
        if(newConnectionState == ConnectionState.initial()) {
           throw new IllegalArgumentException("Cannot set initial state");
        }

        final var lastConnectionState = this.connectionState;

        // An equal state changes nothing and publishes nothing, so repeated calls with the same
        // state raise no duplicate events.
        if(!lastConnectionState.equals(newConnectionState)) {
            log.trace("Setting new state to '{}' for zone '{}'", newConnectionState, zoneUuid);
            this.connectionState = newConnectionState;

            switch(newConnectionState.getState()) {
                case INVALID:
                    publishConnectionInvalidEvent();
                    break;

                case CONNECTED:
                    publishConnectionOpenEvent();
                    break;

                case DISCONNECTED:
                    // Going from the initial state straight to DISCONNECTED publishes no close
                    // event, because nothing was opened before it.
                    if(lastConnectionState != ConnectionState.initial()) {
                        publishConnectionCloseEvent(false);
                    }
                    break;

                // The new state has already been stored when this throws.
                default:
                    throw new IllegalStateException("Unexpected value: " + newConnectionState.getState());
            }
        }
    }

    @Override
    public synchronized void close(final boolean connectionDeleted) {
        // Runs from any state except DISCONNECTED, including the initial and invalid states. A
        // second close does nothing, so the close event goes out once.
        if(!connectionState.is(NetxmsConnectionState.DISCONNECTED)) {
            connectionState = ConnectionState.disconnected();
            log.trace("Connection closed for zone '{}'", zoneUuid);
            publishConnectionCloseEvent(connectionDeleted);
        }
    }

    @Override
    public ZoneProxyState getProxyState() {
        final ConnectionState state = getState();

        final NetxmsProxyState.NetxmsProxyStateBuilder netxmsProxyStateBuilder = NetxmsProxyState.builder();
        netxmsProxyStateBuilder.proxyPort(getNetxmsProxyData().getPort());
        netxmsProxyStateBuilder.proxyAddress(getNetxmsProxyData().getAddress());

        // For any state other than these, such as INVALID, isConnected stays unset and the state's
        // reason is reported instead.
        if (state.is(NetxmsConnectionState.CONNECTED)) {
            netxmsProxyStateBuilder.isConnected(true);
        } else if (state.is(NetxmsConnectionState.DISCONNECTED) || state.is(NetxmsConnectionState.UNINITIALIZED)) {
            netxmsProxyStateBuilder.isConnected(false);
        } else {
            netxmsProxyStateBuilder.invalidStateReason(state.getReason().toString());
        }

        return netxmsProxyStateBuilder.build();
    }

    @Override
    public boolean send(final CoreRequest request) {
        // Returns true once the adapter call returns; any failure shows only as an exception
        // thrown by the adapter.
        coreAdapter.send(request);
        return true;
    }

    @Override
    public void receive(final CoreResponse response) {
        // The timestamp is set before the response is handed on, so isActive reflects it even if
        // the receiver throws.
        updateLastReceiveTime();

        dravevanResponseReceiver.receive(response);
    }

    private void updateLastReceiveTime() {
        final Instant now = Instant.now();
        log.trace("Updating last received time to '{}'", now);
        this.lastReceiveTime = now;
    }

    private void publishConnectionOpenEvent() {
        // The event is published while the caller holds the instance lock. If the zone is missing,
        // only a warning is logged, and the state change already made still stands.
        final Optional<ZoneEntity> optionalZone = repositoryProvider.lookup(ZoneRepository.class).findByUuid(zoneUuid);
        if (optionalZone.isPresent()) {
            final ZoneEntity zone = optionalZone.get();
            eventMulticaster.multicastEvent(new CoreConnectionOpenEvent(this, zone.getName(), zone.getNumber()));
        } else {
            log.warn("Failed to publish CoreConnectionOpenEvent, zone with uuid '{}' not found", zoneUuid);
        }
    }

    private void publishConnectionInvalidEvent() {
        final Optional<ZoneEntity> optionalZone = repositoryProvider.lookup(ZoneRepository.class).findByUuid(zoneUuid);
        if (optionalZone.isPresent()) {
            final ZoneEntity zone = optionalZone.get();
            eventMulticaster.multicastEvent(new CoreConnectionInvalidEvent(this, zone.getName(), zone.getNumber()));
        } else {
            log.warn("Failed to publish CoreConnectionInvalidEvent, zone with uuid '{}' not found", zoneUuid);
        }
    }

    private void publishConnectionCloseEvent(final boolean connectionDeleted) {
        final Optional<ZoneEntity> optionalZone = repositoryProvider.lookup(ZoneRepository.class).findByUuid(zoneUuid);
        if (optionalZone.isPresent()) {
            final ZoneEntity zone = optionalZone.get();
            // The final flag is always false for closes published here; only connectionDeleted
            // varies with the caller.
            eventMulticaster.multicastEvent(new CoreConnectionCloseEvent(this, zone.getName(), zone.getNumber(), connectionDeleted, false));
        } else {
            log.warn("Failed to publish CoreConnectionCloseEvent, zone with uuid '{}' not found", zoneUuid);
        }
    }
}
