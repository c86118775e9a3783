/*
 * Connection to a core running in the same process. Requests go directly to the
 * EmbeddedCoreAdapter, and responses go directly to the ResponseReceiver. It always reports active
 * and connected, ignores close, and returns null proxy state, so state checks never see it drop.
 * Instances come from the Lombok builder, whose @NonNull fields reject nulls at build time.
 */
package net.dravevan.business.core.common.connection;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan._new.application.zone.domain.ZoneProxyState;
import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.ResponseReceiver;
import net.dravevan.business.core.common.adapter.EmbeddedCoreAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.CoreRequest;
import software.pritanor.core_api.CoreResponse;

@ToString(of = "zoneUuid")
@Builder
public class EmbeddedCoreConnection implements CoreConnection {

    private final static Logger log = LoggerFactory.getLogger(EmbeddedCoreConnection.class);

    @Getter
    @NonNull
    private final String zoneUuid;
    @NonNull
    private final ResponseReceiver dravevanResponseReceiver;
    @NonNull
    private final EmbeddedCoreAdapter coreAdapter;
    @NonNull
    private final CoreEventMulticaster eventMulticaster;


    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean send(final CoreRequest coreRequest) {
        // Returns true whatever the adapter does with the request; an exception thrown by the
        // adapter reaches the caller instead.
        this.coreAdapter.send(coreRequest);
        return true;
    }

    @Override
    public void receive(final CoreResponse coreResponse) {
        this.dravevanResponseReceiver.receive(coreResponse);
    }

    @Override
    public void close(final boolean coreStateChangeRequested) {
        // Embedded core cannot close itself
    }

    @Override
    public ZoneProxyState getProxyState() {
        //embedded core has no proxy state
        return null;
    }
}
