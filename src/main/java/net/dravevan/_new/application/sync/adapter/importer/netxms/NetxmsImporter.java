/*
 * Imports devices from a NetXMS server for a sync preset and returns them grouped by target zone.
 * doImport opens a session built from the preset's connection details, connects and logs in with
 * the preset credentials, then for each sync rule parses its declarations into container IDs,
 * slash-separated paths and plain names. Each kind is resolved to a container on the server, every
 * node under that container is gathered recursively as an NmsDevice, and the three results are
 * merged into one map keyed by the rule's zone ID. Any failure discards what was gathered and
 * yields a failed Result, and the session is disconnected in every case.
 */
package net.dravevan._new.application.sync.adapter.importer.netxms;

import com.google.common.collect.Sets;
import com.hubspot.horizon.shaded.com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.NonNull;

import net.dravevan.common.lang.Result;
import net.dravevan._new.SyncErrorCodes;
import net.dravevan._new.application.sync.adapter.importer.Importer;
import net.dravevan._new.application.sync.adapter.importer.ImporterUtils;
import net.dravevan._new.application.sync.adapter.importer.cfg.ImportNetxmsProperties;
import net.dravevan._new.application.sync.domain.preset.NmsConnectionDetailsModel;
import net.dravevan._new.application.sync.domain.preset.NmsCredentialsModel;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.sync.domain.preset.SyncRuleModel;
import net.dravevan._new.application.sync.domain.sync_operation.NetworkMonitoringSystem;
import net.dravevan._new.application.sync.domain.sync_operation.NmsAddress;
import net.dravevan._new.application.sync.domain.sync_operation.NmsDevice;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.priv.impl.device.DeviceAddressValidator;

import org.netxms.client.NXCException;
import org.netxms.client.NXCSession;
import org.netxms.client.ObjectFilter;
import org.netxms.client.objects.AbstractObject;
import org.netxms.client.objects.Container;
import org.netxms.client.objects.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Importer used to synchronize with NetXMS servers.
 *
 */
public final class NetxmsImporter implements Importer {

    private static final Logger log = LoggerFactory.getLogger(NetxmsImporter.class);

    /**
     * Matches a forward slash that is not preceded by a backslash, so "\/" stays part of a name
     * while a bare "/" separates path segments; for example "Servers/Linux\/Unix" splits into
     * "Servers" and "Linux\/Unix".
     */
    private static final String ESCAPE_SEQUENCE_REGEX = "(?<!\\\\)\\/";

    @NonNull
    private final SyncPresetModel syncPreset;

    /**
     * Only read in connect, where it supplies the session's connect timeout.
     */
    @NotNull
    private final ImportNetxmsProperties importNetxmsProperties;

    public NetxmsImporter(@NonNull final SyncPresetModel syncPreset,
            final ImportNetxmsProperties importNetxmsProperties) {
        // Rejects a null preset at construction, since every other method reads it without
        // checking.
        if (syncPreset == null) {
            throw new NullPointerException("syncPreset is marked non-null but is null");
        }
        this.syncPreset = syncPreset;
        this.importNetxmsProperties = importNetxmsProperties;
    }

    @Override
    public ImporterType getType() {
        return ImporterType.NETXMS;
    }

    @Override
    public String getUniqueName() {
        // The server address serves as this importer's unique name and also names the
        // NetworkMonitoringSystem that doImport returns.
        return this.syncPreset.getConnectionDetails().getAddress();
    }

    @Override
    public Result<NetworkMonitoringSystem> doImport() {
        log.debug("Started import from NetXMS");
        // A linked map, so zone IDs iterate in insertion order when the result is built at the
        // end.
        Map<Long, Set<NmsDevice>> nmsDevices = Maps.newLinkedHashMap();
        NXCSession nxcSession = createNxcSession();
        try {
            this.connect(nxcSession);

            // Rules are processed in their configured order, and each one adds devices found by
            // ID, then by path, then by name to the entry for its target zone through
            // ImporterUtils.
            for (SyncRuleModel syncRule : this.syncPreset.getSyncRules()) {
                Long zoneId = syncRule.getToZoneId();
                ContainerDeclarations containerDeclarations = resolveContainerDeclaration(syncRule.getSyncFrom());

                Set<NmsDevice> importedDevicesUsingContainerIds = syncContainerIds(nxcSession,
                        containerDeclarations.getContainerIds());
                ImporterUtils.addImportedDevicesByMostRecentRule(zoneId, nmsDevices, importedDevicesUsingContainerIds);

                Set<NmsDevice> importedDevicesUsingContainerPaths = syncContainerPaths(nxcSession,
                        containerDeclarations.getContainerPaths());
                ImporterUtils.addImportedDevicesByMostRecentRule(zoneId, nmsDevices, importedDevicesUsingContainerPaths);

                Set<NmsDevice> importedDevicesUsingContainerNames = syncContainers(nxcSession,
                        containerDeclarations.getContainerNames());
                ImporterUtils.addImportedDevicesByMostRecentRule(zoneId, nmsDevices, importedDevicesUsingContainerNames);
            }

        } catch (Exception e) {
            // Catches every exception, including a NetxmsImporterException for a missing
            // container, so any lookup failure is reported with the FAILED_TO_CONNECT code and
            // devices from earlier rules are dropped.
            log.warn("Error during connection to NetXMS", e);
            return Result.failure(net.dravevan.common.lang.Error.error(SyncErrorCodes.FAILED_TO_CONNECT,
                    "NetXMS connection error - " + e.getMessage()));
        } finally {
            // Runs on both success and failure, so the session is released either way.
            nxcSession.disconnect();
        }

        log.debug("Importer returning '{}' device(s)", nmsDevices.values().stream().mapToInt(Set::size).sum());
        return Result.success(NetworkMonitoringSystem.newInstance(getUniqueName(), ImporterUtils.transportImportMapToNmsContainersSet(nmsDevices)));
    }

    NXCSession createNxcSession() {
        NmsConnectionDetailsModel connectionDetails = this.syncPreset.getConnectionDetails();
        // Builds a session that is not yet connected; connect must run on it before any lookup.
        return new NXCSession(connectionDetails.getAddress(), connectionDetails.getPort(), true);
    }

    /**
     * Handle initial connection and authentication.
     * 
     * @param nxcSession Session object to use for connection
     */
    private void connect(NXCSession nxcSession) throws IOException, NXCException {
        NmsCredentialsModel credentials = this.syncPreset.getCredentials();

        // The order matters: the timeout must be set before connect, login needs an open
        // connection, and syncObjects loads the server's objects into the session so the
        // findObject lookups in the sync methods have data to search.
        nxcSession.setConnectTimeout(importNetxmsProperties.getConnectTimeout());
        nxcSession.connect();
        nxcSession.login(credentials.getUsername(), credentials.getPassword());
        nxcSession.syncObjects();
    }

    /**
     * Sync containers using IDs.
     * 
     * @param nxcSession NetXMS session object to use
     * @param containerIds Set of IDs of containers to sync
     * @return All nodes inside the configured containers, recursively
     * @throws NetxmsImporterException when a container is not found
     */
    private Set<NmsDevice> syncContainerIds(NXCSession nxcSession, Set<Long> containerIds)
            throws NetxmsImporterException {
        Set<NmsDevice> nmsDevices = Sets.newHashSet();
        for (long containerId : containerIds) {
            log.trace("Syncing container with ID '{}'", containerId);
            AbstractObject object = nxcSession.findObjectById(containerId);
            // Fails the whole import if the ID is unknown or the object's class code is not 5, the
            // only class this method casts to Container.
            if (object == null || object.getObjectClass() != 5) {
                throw new NetxmsImporterException("One or more of configured containers were not found");
            }

            nmsDevices.addAll(this.getAllNodesUnder((Container)object));
        }
        
        return nmsDevices;
    }

    /**
     * Sync containers using full paths.
     * 
     * @param nxcSession NetXMS session object to use
     * @param containerPaths Set of paths to sync
     * @return All nodes inside the configured containers, recursively
     * @throws NetxmsImporterException when a container is not found
     */
    private Set<NmsDevice> syncContainerPaths(NXCSession nxcSession, Set<List<String>> containerPaths) throws NetxmsImporterException {
        Set<NmsDevice> nmsDevices = Sets.newHashSet();
        for (List<String> containerPath : containerPaths) {
            log.trace("Syncing container path '{}'", containerPath);
            // Path lookup starts from the class-5 children of the object with ID 2; when that
            // object is absent, it falls back to the session's top-level objects, filtered to
            // class code 5 in the same way.
            AbstractObject serviceRoot = nxcSession.findObjectById(2L);
            Set<AbstractObject> children;
            if (serviceRoot == null) {
                children = new HashSet<>(Arrays.asList(nxcSession.getTopLevelObjects()));
                children.removeIf(o -> o.getObjectClass() != 5);
            } else {
                children = serviceRoot.getAllChildren(5);
            }

            boolean found;
            AbstractObject foundContainer = null;
            // Each segment narrows the search to the class-5 children of the match for the
            // previous segment; for ["Servers", "Linux"] it finds Servers in the starting set,
            // then Linux among the children of Servers.
            for (String containerName : containerPath) {
                // remove escape sequences
                containerName = containerName.replace("\\/", "/");

                found = false;
                // The first child in the set's iteration order whose name equals the segment is
                // taken, so sibling containers that share a name are not told apart.
                for (AbstractObject child : children) {
                    if (child.getObjectName().equals(containerName)) {
                        found = true;
                        foundContainer = child;
                        children = foundContainer.getAllChildren(5);
                        break;
                    }
                }
                if (!found) {
                    throw new NetxmsImporterException("One or more of configured containers were not found");
                }
            }
            
            // Reached only when the path has no segments, since a missing segment has already
            // thrown above.
            if (foundContainer == null) {
                throw new NetxmsImporterException("One or more of configured containers were not found");
            }
            
            nmsDevices.addAll(this.getAllNodesUnder((Container)foundContainer));
        }
        
        return nmsDevices;
    }

    /**
     * Sync containers using simple names and include their sub-containers.
     * 
     * @param nxcSession NetXMS session object to use
     * @param containers Set of container names to sync
     * @return All nodes inside the configured containers, recursively
     * @throws NetxmsImporterException when a container is not found
     */
    private Set<NmsDevice> syncContainers(NXCSession nxcSession, Set<String> containers) throws NetxmsImporterException {
        Set<NmsDevice> nmsDevices = Sets.newHashSet();
        for (String containerName : containers) {
            log.trace("Syncing container '{}'", containerName);
            // Searches all synced objects by exact name and class code 5, and only the single
            // object that findObject returns is used, so a plain name is not tied to any location
            // in the tree.
            ObjectFilter filter = o -> o.getObjectClass() == 5 && o.getObjectName().equals(containerName);
            AbstractObject object = nxcSession.findObject(filter);

            if (object == null) {
                throw new NetxmsImporterException("One or more of configured containers were not found");
            }

            nmsDevices.addAll(this.getAllNodesUnder((Container)object));
        }
        
        return nmsDevices;
    }

    /**
     * Recursively look-up all nodes in and under the given container.
     * 
     * @param container The container to look inside
     * @return All nodes inside the given container, recursively
     */
    private Set<NmsDevice> getAllNodesUnder(Container container) {
        Set<NmsDevice> nmsDevices = Sets.newHashSet();

        // Recurses into class-5 children first, then adds this container's class-2 children as
        // devices, so nodes at every nesting depth are collected.
        Set<AbstractObject> childContainers = container.getAllChildren(5);
        for (AbstractObject c : childContainers) {
            nmsDevices.addAll(this.getAllNodesUnder((Container)c));
        }

        Set<AbstractObject> nodes = container.getAllChildren(2);
        for (AbstractObject node : nodes) {
            Node n = (Node)node;
            
            String address = n.getPrimaryName();
            String description = n.getObjectName().equals(address) ? null : n.getObjectName();
            // The address is kept even when DeviceAddressValidator rejects it, with the result of
            // the check recorded in the NmsAddress; every imported device gets a null first
            // argument and true as its last flag.
            nmsDevices.add(
                    NmsDevice.newInstance(null, NmsAddress.newInstance(address, DeviceAddressValidator.isValid(address)), description, true)
            );
        }

        return nmsDevices;
    }

    /**
     * Resolve given container declarations into a set of container IDs, paths and simple names.
     * Each entry in the given set is parsed accordingly into one of the resulting sets.
     * 
     * @param containerDeclarations Set containing the declarations of user-entered container identifications
     * @return All declarations, parsed into one of the sets in {@link ContainerDeclarations}
     */
    private ContainerDeclarations resolveContainerDeclaration(Set<String> containerDeclarations) {
        ContainerDeclarations.ContainerDeclarationsBuilder result = ContainerDeclarations.builder();

        for (String declaration : containerDeclarations) {
            log.trace("Parsing container '{}'", declaration);
            // A "#" followed only by digits is an ID, so "#42" gives 42; "#4a" falls through and,
            // having no slash, becomes the plain name "#4a", while a name such as "Linux\/Unix" is
            // stored unescaped as "Linux/Unix".
            if (declaration.matches("^#\\d+$")) {
                // container ID
                log.trace("Container '{}' matched as container ID", declaration);
                result.containerId(Long.parseLong(declaration.substring(1)));
            } else if (declaration.matches(".*" + ESCAPE_SEQUENCE_REGEX + ".*")) {
                // container path
                log.trace("Container '{}' matched as container path", declaration);
                // Outer slashes are stripped, so "/Servers/Linux/" becomes "Servers/Linux", and a
                // declaration made only of slashes becomes empty and is skipped.
                while (declaration.startsWith("/")) {
                    declaration = declaration.substring(1);
                }
                while (declaration.endsWith("/")) {
                    declaration = declaration.substring(0, declaration.length() - 1);
                }

                if (declaration.isEmpty()) {
                    continue;
                }
                
                // Splitting on unescaped slashes keeps "\/" inside segments; syncContainerPaths
                // replaces those with "/" when it matches names.
                String[] path = declaration.split(ESCAPE_SEQUENCE_REGEX);
                result.containerPath(Arrays.asList(path));
            } else {
                // container name
                result.containerName(declaration.replace("\\/", "/"));
            }
        }

        // With no declarations, all three sets come out empty and the rule imports nothing.
        return result.build();
    }

    @lombok.Builder
    @lombok.Getter
    private static final class ContainerDeclarations {

        @lombok.Singular
        @NonNull
        private final Set<Long> containerIds;

        @lombok.Singular
        @NonNull
        private final Set<List<String>> containerPaths;

        @lombok.Singular
        @NonNull
        private final Set<String> containerNames;

    }

    /**
     * Checked exception for a configured container that cannot be found; doImport catches it along
     * with every other exception and turns it into a failed Result.
     */
    private static class NetxmsImporterException extends Exception {
        
        private static final long serialVersionUID = -5485778444984040112L;

        NetxmsImporterException(String message) {
            super(message);
        }
    }

}
