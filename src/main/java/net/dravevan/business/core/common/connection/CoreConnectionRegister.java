package net.dravevan.business.core.common.connection;

import java.util.Set;

import lombok.NonNull;

/**
 * Register holding predefined architecture connections
 */
public interface CoreConnectionRegister {

    /**
     * get {@link CoreConnection} by provided zone uuid
     *
     * @param uuid zone uuid
     * @return core connection of the zone, null if not registered
     */
    CoreConnection get(@NonNull String uuid);

    /**
     * Register core connection
     *
     * @param coreConnection - connection to register
     */
    void registerConnection(CoreConnection coreConnection);

    /**
     * Remove registered core connection
     *
     * @param uuid - zone uuid where connection should be removed
     * @return core connection by provided zone uuid if exists, null otherwise
     */
    CoreConnection removeConnection(@NonNull String uuid);

    /**
     * @return set of all registered {@link CoreConnection}
     */
    Set<CoreConnection> getConnections();
}
