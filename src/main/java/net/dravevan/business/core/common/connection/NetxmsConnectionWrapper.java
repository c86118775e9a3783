package net.dravevan.business.core.common.connection;

import com.google.common.collect.Sets;

import java.util.Set;

import lombok.NonNull;

import org.netxms.client.SessionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One NetxmsClient is shared by every registered NetxmsCoreConnection, and each state change is
 * pushed to all of them.
 */
public class NetxmsConnectionWrapper {

    private static final Logger log = LoggerFactory.getLogger(NetxmsConnectionWrapper.class);

    private final Set<NetxmsCoreConnection> connectionSet;
    private final NetxmsConfig config;
    private final NetxmsClient netxmsClient;

    /**
     * Constructs the wrapper and {@link NetxmsClient} from netxms configuration.
     *
     * @param netxmsConfig netxms configuration
     */
    public NetxmsConnectionWrapper(@NonNull NetxmsConfig netxmsConfig, @NonNull NetxmsSessionFactory netxmsSessionFactory) {
        // A concurrent set is used because add, remove and isEmpty are unsynchronized, while the
        // listener and ensureConnection iterate the set.
        this.connectionSet = Sets.newConcurrentHashSet();
        this.config = netxmsConfig;

        SessionListener sessionListener = n -> {
            // notification codes treated as a lost session
            if (n.getCode() == 1027 || n.getCode() == 1001 || n.getCode() == 1) {

                log.trace("Netxms client detected session is disconnected with code '{}', closing '{}' Core  connection(s)", n.getCode(), connectionSet.size());
                // Connections are only marked disconnected. They stay in the set until remove is
                // called.
                connectionSet.forEach(c -> c.setConnectionState(ConnectionState.disconnected()));
            }
        };
        this.netxmsClient = new NetxmsClient(netxmsConfig, sessionListener, netxmsSessionFactory);
    }

    /**
     * Adds a reference to a {@link NetxmsCoreConnection} to be disconnected if the netxms session is lost or can't be established.
     *
     * @param connection the connection to add
     */
    public void add(NetxmsCoreConnection connection) {
        log.trace("Adding connection '{}'", connection);
        connectionSet.add(connection);
    }

    /**
     * Removes a reference to the {@link NetxmsCoreConnection}.
     *
     * @param connection the connection to remove
     */
    public void remove(NetxmsCoreConnection connection) {
        log.trace("Removing connection '{}'", connection);
        connectionSet.remove(connection);
    }

    /**
     * @return <code>true</code> if there are no connection added to the wrapper, otherwise <code>false</code>
     */
    public boolean isEmpty() {
        return connectionSet.isEmpty();
    }

    /**
     * Disconnects the {@link NetxmsClient}.
     */
    public synchronized void disconnect() {
        netxmsClient.disconnect();
    }

    /**
     * Checks the connection via the underlying {@link NetxmsClient} and sets the resulting {@link ConnectionState} to all registered connections to this WRAPPER.
     */
    public synchronized void ensureConnection() {
        log.trace("Checking connection, '{}'", config);
        ConnectionState newState;

        // With an invalid configuration the client is never contacted, and every connection is set
        // to INVALID_CONFIG.
        if (!config.isValid()) {
            log.trace("Unable to check, invalid configuration");
            newState = ConnectionState.invalid(InvalidStateReason.INVALID_CONFIG);
        } else {
            newState = netxmsClient.checkConnection();
        }

        // One state object is computed and applied to all connections. With none registered, the
        // result is discarded.
        connectionSet.forEach(c -> c.setConnectionState(newState));
    }
}
