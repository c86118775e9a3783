/*
 * Reacts to a physical TCP connection closing by finding the matching remote core connection in
 * the register and closing it. Only RemoteCoreConnection entries are examined, in the register's
 * iteration order, and the first one whose connection id equals the closed id is closed and ends
 * the search.
 */
package net.dravevan.business.core.tcp;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.common.connection.CoreConnection;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.connection.RemoteCoreConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.tcp.server.ConnectionCloseListener;

/**
 * Close listener to handle actions upon connection closing for remote cores
 *
 */
@RequiredArgsConstructor
public class RemoteCoreConnectionCloseListenerImpl implements ConnectionCloseListener {

    private static final Logger log = LoggerFactory.getLogger(RemoteCoreConnectionCloseListenerImpl.class);

    @NonNull
    private final CoreConnectionRegister coreConnectionRegister;

    @Override
    public void onTcpConnectionClose(String connectionId) {

        log.debug("Closing remote core connection due to physical connection close '{}'", connectionId);
        for (CoreConnection connection : coreConnectionRegister.getConnections()) {
            if (connection instanceof RemoteCoreConnection) {
                RemoteCoreConnection remoteConnection = (RemoteCoreConnection) connection;

                // Objects.equals keeps a null id on either side from throwing, and two null ids
                // count as a match.
                if (Objects.equals(connectionId, remoteConnection.getConnectionId())) {
                    // Returning right after the close means at most one register entry is closed
                    // for each physical close.
                    remoteConnection.close(false);
                    return;
                }
            }
        }

        // Reached when no remote core entry carries this id, which includes an empty register.
        log.debug("Remote Core connection not found in register (Most likely because it has not been negotiated)");
    }
}
