/*
 * Keeps one CoreConnection per zone UUID in a concurrent map. Registering keeps the first
 * connection for a UUID and only logs a warning for later ones. Removing returns the removed
 * connection, or null when none was registered. getConnections hands out a read-only snapshot
 * copy.
 */
package net.dravevan.business.core.common.connection;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default register implementation @see {@link CoreConnectionRegister}
 * <p>
 * keeps data in a concurrent map
 */
@ToString
public final class CoreConnectionRegisterImpl implements CoreConnectionRegister {

    private static final Logger log = LoggerFactory.getLogger(CoreConnectionRegisterImpl.class);

    /**
     * Keyed by each connection's getZoneUuid(). A concurrent map rejects null keys and values, so
     * a connection with a null zone UUID, or a lookup by null, throws instead of being stored or
     * missed.
     */
    private final Map<String, CoreConnection> connectionMap = Maps.newConcurrentMap();

    public CoreConnection get(final String zoneUuid) {
        log.trace("Looking for core connection for zone '{}'", zoneUuid);

        CoreConnection conn = this.connectionMap.get(zoneUuid);

        log.trace("Core connection found '{}'", conn == null ? "false" : "true");

        return conn;
    }

    public void registerConnection(final CoreConnection coreConnection) {
        log.trace("Registering core connection '{}'", coreConnection);

        // putIfAbsent leaves an existing entry untouched. A second connection for the same zone is
        // dropped with only a warning, so removeConnection must run first to replace one.
        final CoreConnection prevConn = this.connectionMap.putIfAbsent(coreConnection.getZoneUuid(), coreConnection);

        if (prevConn == null) {
            log.trace("Core connection registered");
        } else {
            log.warn("Core connection '{}' already registered", coreConnection);
        }
    }

    public CoreConnection removeConnection(final String zoneUuid) {
        log.trace("Removing core connection for zone '{}'", zoneUuid);

        final CoreConnection removedConn = this.connectionMap.remove(zoneUuid);

        if (removedConn == null) {
            log.warn("Unable to remove core connection for zone '{}', connection not registered", zoneUuid);
        } else {
            log.trace("Core connection has been removed");
        }

        return removedConn;
    }

    @Override
    public Set<CoreConnection> getConnections() {
        // Copied into a new HashSet so callers iterate a snapshot that later register or remove
        // calls do not change. The wrapper blocks edits to that copy.
        return Collections.unmodifiableSet(Sets.newHashSet(this.connectionMap.values()));
    }
}
