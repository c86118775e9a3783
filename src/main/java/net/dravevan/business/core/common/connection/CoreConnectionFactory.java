/*
 * Builds a CoreConnection for a zone, choosing the implementation from the zone's proxy type:
 * embedded, remote core, or NetXMS agent. Both get overloads run the same dispatch, and the string
 * form first loads the zone by UUID. Each private create method copies the zone UUID and a subset
 * of the shared collaborators into a new connection builder. As a result every call returns a new
 * connection object, and the factory itself keeps no per-zone state.
 */
package net.dravevan.business.core.common.connection;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.ResponseReceiver;
import net.dravevan.business.core.common.adapter.EmbeddedCoreAdapter;
import net.dravevan.business.core.common.adapter.RemoteCoreAdapter;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public final class CoreConnectionFactory {

    private static final Logger log = LoggerFactory.getLogger(CoreConnectionFactory.class);
    @NonNull private final CoreProperties coreProperties;
    @NonNull private final CoreEventMulticaster eventMulticaster;
    @NonNull private final ResponseReceiver dravevanResponseReceiver;
    @NonNull private final EmbeddedCoreAdapter embeddedCoreAdapter;
    @NonNull private final RemoteCoreAdapter remoteCoreAdapter;
    @NonNull private final RepositoryProvider repositoryProvider;

    /**
     * Creates an instance of core connection based on provided zone
     *
     * @param zone the zone for which to create core connection
     * @return CoreConnection
     */
    @Deprecated
    public CoreConnection get(ZoneEntity zone) {
        // With SLF4J placeholders, the zone is only turned into a string when trace logging is
        // enabled.
        log.trace("Creating core connection for '{}'", zone);

        CoreConnection coreConnection;
        // If the zone's proxy type is null, this enum switch throws NullPointerException before
        // any case is tested.
        switch (zone.getProxyType()) {
            case EMBEDDED:
                coreConnection = createEmbeddedConnection(zone);
                break;
            case REMOTE_CORE:
                coreConnection = createRemoteConnection(zone);
                break;
            case NETXMS_AGENT:
                coreConnection = createNetxmsConnection(zone);
                break;
            default:
                // This branch catches any enum constant without a case here, and the message
                // carries the offending type for diagnosis.
                throw new IllegalArgumentException("Unknown connection type: '" + zone.getProxyType() + "'");
        }

        return coreConnection;
    }

    /**
     * Creates an instance of core connection based on provided zone uuid
     *
     * @param zoneUuid the uuid of zone for which to create core connection
     * @return CoreConnection
     */
    public CoreConnection get(String zoneUuid) {
        // An unknown UUID throws an IllegalArgumentException with no message before the proxy type
        // is examined. The zone repository is resolved through the provider on every call.
        ZoneEntity zone = repositoryProvider.lookup(ZoneRepository.class)
                .findByUuid(zoneUuid)
                .orElseThrow(IllegalArgumentException::new);

        log.trace("Creating core connection for '{}'", zone);

        CoreConnection coreConnection;
        // The dispatch matches the deprecated overload, so a new proxy type needs a case in both
        // switches or it falls into the default branch.
        switch (zone.getProxyType()) {
            case EMBEDDED:
                coreConnection = createEmbeddedConnection(zone);
                break;
            case REMOTE_CORE:
                coreConnection = createRemoteConnection(zone);
                break;
            case NETXMS_AGENT:
                coreConnection = createNetxmsConnection(zone);
                break;
            default:
                throw new IllegalArgumentException("Unknown connection type: '" + zone.getProxyType() + "'");
        }

        return coreConnection;
    }

    private RemoteCoreConnection createRemoteConnection(ZoneEntity zone) {
        log.trace("Creating remote core connection");
        // The inactivity timeout is read from core properties each time a remote connection is
        // built, and the remote adapter is used only by this kind.
        return RemoteCoreConnection.builder()
                .coreInactivityTimeoutSec(coreProperties.getCoreInactivityTimeout())
                .zoneUuid(zone.getUuid())
                .dravevanResponseReceiver(dravevanResponseReceiver)
                .coreAdapter(remoteCoreAdapter)
                .eventMulticaster(eventMulticaster)
                .repositoryProvider(repositoryProvider)
                .build();
    }

    private EmbeddedCoreConnection createEmbeddedConnection(ZoneEntity zone) {
        log.trace("Creating embedded core connection");
        // Unlike the other two kinds, the embedded connection gets neither an inactivity timeout
        // nor the repository provider.
        return EmbeddedCoreConnection.builder()
                .zoneUuid(zone.getUuid())
                .dravevanResponseReceiver(dravevanResponseReceiver)
                .coreAdapter(embeddedCoreAdapter)
                .eventMulticaster(eventMulticaster)
                .build();
    }

    private NetxmsCoreConnection createNetxmsConnection(ZoneEntity zone) {
        log.trace("Creating NetXMS core connection for zone '{}'", zone);
        // It is built with the embedded adapter, the same one the embedded connection uses, plus
        // the zone's NetXMS proxy data, which only this kind receives.
        return NetxmsCoreConnection.builder()
                .coreInactivityTimeoutSec(coreProperties.getCoreInactivityTimeout())
                .zoneUuid(zone.getUuid())
                .dravevanResponseReceiver(dravevanResponseReceiver)
                .coreAdapter(embeddedCoreAdapter)
                .eventMulticaster(eventMulticaster)
                .netxmsProxyData(zone.getNetxmsProxyData())
                .repositoryProvider(repositoryProvider)
                .build();
    }
}
