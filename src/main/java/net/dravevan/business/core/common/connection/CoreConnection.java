package net.dravevan.business.core.common.connection;

import net.dravevan._new.application.zone.domain.ZoneProxyState;

import software.pritanor.core_api.CoreRequest;
import software.pritanor.core_api.CoreResponse;

/**
 * Core connection of any type as core representation in {@link CoreServer}
 */
public interface CoreConnection {

    /**
     * return UUID of {@link Zone} this connection represents
     */
    String getZoneUuid();

    /**
     * active state of connection represented by this object
     * <p>
     * <b>active state is connection state which is closed as timeout</b>
     *
     * @return true if connection is active and usable, false otherwise
     */
    boolean isActive();

    /**
     * connected state of connection represented by this object
     * <p>
     * <b>connected state is none timeout connection state, can be closed because of other reasons</b>
     *
     * @return true if connection is connected, false otherwise
     */
    boolean isConnected();


    /**
     * Send {@link CoreRequest}
     *
     * @param coreRequest request to send
     * @return true if the request was sent
     */
    boolean send(CoreRequest coreRequest);

    /**
     * Receive {@link CoreResponse}
     *
     * @param coreResponse received response
     */
    void receive(CoreResponse coreResponse);

    /**
     * Close core connection
     * <p>
     * some connections close only proxy connections
     * <p>
     * some connections have active connection close option
     *
     * @param coreStateChangeRequested
     */
    void close(boolean coreStateChangeRequested);

    /**
     * return {@link ZoneProxyState} of connection
     */
    ZoneProxyState getProxyState();
}
