/*
 * Checks, and re-establishes where needed, a session to a NetXMS server, then verifies that the
 * configured proxy object can relay TCP. checkConnection keeps the held session if it still
 * reports a live connection; otherwise it closes it, gets a new one from the factory, connects and
 * logs in. It then syncs objects and inspects the proxy object: a node is checked directly, and a
 * zone is checked through each of its proxy nodes. The outcome is a ConnectionState: disconnected
 * on I/O failures, and invalid with a reason on server errors or failed checks, or connected. The
 * nxcSession field is shared by every method, and the private helpers assume it is set and
 * connected.
 */
package net.dravevan.business.core.common.connection;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.netxms.client.NXCException;
import org.netxms.client.NXCSession;
import org.netxms.client.SessionListener;
import org.netxms.client.constants.DataOrigin;
import org.netxms.client.objects.AbstractObject;
import org.netxms.client.objects.Node;
import org.netxms.client.objects.Zone;

@Slf4j
class NetxmsClient {

    /**
     * Passed as-is to connect each time a new session is opened.
     */
    static final int[] REQUIRED_COMPONENTS_VERSIONS = {0, 6};

    @NonNull
    private final NetxmsConfig config;
    @NonNull
    private final SessionListener sessionListener;
    @NonNull
    private final NetxmsSessionFactory netxmsSessionFactory;
    /**
     * Null until the first checkConnection call, and replaced each time the held session is found
     * broken.
     */
    private NXCSession nxcSession;

    /**
     * When a usable session exists, each call still re-syncs objects and queries the proxy agent,
     * so a healthy check costs a sync and a live agent query.
     */
    ConnectionState checkConnection() {
        if (nxcSession == null || !nxcSession.checkConnection()) {
            log.trace("NetXMS connection is broken");

            // Closes the old session, if any, before the field is overwritten by the new one.
            disconnect();
            createNewSession();

            try {
                connect();
            } catch (IOException e) {
                log.warn("Failed to connection to NetXMS server", e);
                // A network-level failure maps to the disconnected state rather than invalid.
                return ConnectionState.disconnected();
            } catch (NXCException e) {
                log.warn("Failed to connection to NetXMS server", e);
                // A server-side error leaves the new session unusable, so it is closed before the
                // error code is translated into a reason.
                disconnect();

                InvalidStateReason reason = NetxmsExceptionTranslator.translate(e.getErrorCode());
                return ConnectionState.invalid(reason);
            }
        }

        log.trace("Syncing objects");

        try {
            // Runs before the proxy lookup so the object lookup below can find the configured
            // proxy node id.
            nxcSession.syncObjects();
        } catch (IOException e) {
            log.warn("Failed to synchronize objects with NetXMS server", e);

            return ConnectionState.disconnected();
        } catch (NXCException e) {
            log.warn("Failed to synchronize objects with NetXMS server", e);

            InvalidStateReason reason = NetxmsExceptionTranslator.translate(e.getErrorCode());

            return ConnectionState.invalid(reason);
        }

        InvalidStateReason invalidStateReason;

        try {
            invalidStateReason = checkTcpProxyObject();
        } catch (IOException e) {
            log.warn("Failed to check TCP proxy object", e);

            return ConnectionState.disconnected();
        } catch (NXCException e) {
            log.warn("Failed to check TCP proxy object", e);

            InvalidStateReason reason = NetxmsExceptionTranslator.translate(e.getErrorCode());

            return ConnectionState.invalid(reason);
        }

        // A null reason means every proxy check passed.
        return invalidStateReason == null
                ? ConnectionState.connected()
                : ConnectionState.invalid(invalidStateReason);
    }

    /**
     * Keeps the field set; nothing here clears the reference.
     */
    void disconnect() {
        if (nxcSession != null) {
            log.trace("Disconnecting NetXMS session");
            nxcSession.disconnect();
        }
    }

    private void createNewSession() {
        nxcSession = netxmsSessionFactory.get(config.address, config.port, sessionListener);
    }

    private void connect() throws IOException, NXCException {
        log.trace("Connecting NetXMS session");
        nxcSession.connect(REQUIRED_COMPONENTS_VERSIONS);

        log.trace("Logging in");
        nxcSession.login(config.username, config.password);
    }

    /**
     * Returns null when the proxy is usable, otherwise the first failing reason; nodes and zones
     * are the only classes checked, and any other object class yields NX_INCOMPATIBLE_OPERATION.
     */
    private InvalidStateReason checkTcpProxyObject() throws IOException, NXCException {
        log.trace("Checking TCP proxy object");

        AbstractObject object = nxcSession.findObjectById(config.proxyNodeId);

        if (object == null) {
            log.trace("Object not found");
            return InvalidStateReason.NX_PROXY_OBJECT_NOT_FOUND;
        }

        if (object.getObjectClass() == AbstractObject.OBJECT_NODE) {
            return checkNode((Node) object);
        }

        if (object.getObjectClass() == AbstractObject.OBJECT_ZONE) {
            return checkZone((Zone) object);
        }

        return InvalidStateReason.NX_INCOMPATIBLE_OPERATION;
    }

    /**
     * An empty proxy list fails outright; otherwise every proxy node has to pass.
     */
    private InvalidStateReason checkZone(Zone zone) throws IOException, NXCException {
        log.trace("Checking Zone");
        List<AbstractObject> proxyNodes = zone.getProxyNodes();

        if (proxyNodes.isEmpty()) {
            log.trace("Zone has no proxy nodes");
            return InvalidStateReason.NX_ZONE_PROXY_NOT_AVAILABLE;
        }

        return checkNodes(proxyNodes);
    }

    /**
     * Stops at the first problem: a non-node entry gives NX_ERROR, and a node failing checkNode
     * gives NX_ZONE_PROXY_NOT_AVAILABLE in place of the node's own reason. Example: proxies [A
     * passes, B has no agent] return NX_ZONE_PROXY_NOT_AVAILABLE after checking B. Null is
     * returned only when all entries pass.
     */
    private InvalidStateReason checkNodes(List<AbstractObject> zoneNodes) throws IOException, NXCException {
        for (AbstractObject zoneNode : zoneNodes) {
            if (zoneNode.getObjectClass() != AbstractObject.OBJECT_NODE) {
                log.trace("Zone proxy object is not a Node, unable to check it. Object class '{}', name '{}'", zoneNode.getObjectClass(), zoneNode.getObjectName());
                return InvalidStateReason.NX_ERROR;
            }

            InvalidStateReason invalidStateReason = checkNode((Node) zoneNode);
            log.trace("Zone proxy node is not OK '{}'", invalidStateReason);
            if (invalidStateReason != null) {
                return InvalidStateReason.NX_ZONE_PROXY_NOT_AVAILABLE;
            }
        }

        return null;
    }

    /**
     * Checks in order that an agent is present, that it is reachable, then its TCP proxy flag,
     * returning at the first failure.
     */
    private InvalidStateReason checkNode(Node node) throws IOException, NXCException {
        log.trace("Checking Node");
        boolean hasAgent = node.hasAgent();

        if (!hasAgent) {
            log.trace("Node has no Agent");
            return InvalidStateReason.NX_PROXY_OBJECT_AGENT_NOT_AVAILABLE;
        }

        boolean isAgentReachable = node.isAgentReachable();

        if (!isAgentReachable) {
            log.trace("Agent is unreachable");
            return InvalidStateReason.NX_SERVER_AGENT_CONNECTION_ERROR;
        }

        // DataOrigin.AGENT asks the node's agent for the value, so each check is a live query to
        // that agent.
        String tcpProxyParameter = nxcSession.queryParameter(node.getObjectId(), DataOrigin.AGENT, "Agent.TCPProxy.IsEnabled");
        // Only the literal "1" passes; null, "0" or any other text gives
        // NX_PROXY_OBJECT_TCP_PROXY_NOT_ALLOWED.
        if (!Objects.equals("1", tcpProxyParameter)) {
            log.trace("Seems like Agent has disabled TCP proxy, most likely missing TCPProxy=yes parameter in Agent config file, received '{}' parameter value", tcpProxyParameter);
            return InvalidStateReason.NX_PROXY_OBJECT_TCP_PROXY_NOT_ALLOWED;
        }

        return null;
    }

    public NetxmsClient(@NonNull final NetxmsConfig config, @NonNull final SessionListener sessionListener,
                        @NonNull final NetxmsSessionFactory netxmsSessionFactory) {
        this.config = config;
        this.sessionListener = sessionListener;
        this.netxmsSessionFactory = netxmsSessionFactory;
    }
}
