/*
 * Imports devices from a NetXMS server into zone-keyed device sets for synchronisation. doImport
 * opens one session with the preset's address, port and credentials and loads the server's
 * objects. Then, for each sync rule, it sorts the rule's container declarations into IDs, slash
 * paths and plain names, resolves each one to a container, and gathers every node beneath it
 * recursively. Each batch is merged into a map keyed by the rule's target zone, in the order IDs,
 * paths, then names. Any failure, including a container that cannot be found, discards the whole
 * import, and the session is disconnected in every case.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.netxms;

import static net.dravevan.common.lang.Error.error;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Singular;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.DeviceAddressValidator;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.netxms.client.NXCException;
import org.netxms.client.NXCSession;
import org.netxms.client.ObjectFilter;
import org.netxms.client.objects.AbstractObject;
import org.netxms.client.objects.Container;
import org.netxms.client.objects.Node;

import software.pritanor.dravevan.nms.impl.ImportNetxmsProperties;
import software.pritanor.dravevan.nms.impl.SyncErrorCodes;
import software.pritanor.dravevan.nms.impl.adapter.importer.Importer;
import software.pritanor.dravevan.nms.impl.adapter.importer.ImporterUtils;
import software.pritanor.dravevan.nms.impl.sync_operation.NetworkMonitoringSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsAddress;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsDevice;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.domain.SyncRuleModel;

@Slf4j
@RequiredArgsConstructor
public final class NetxmsImporter implements Importer {

    /**
     * Matches a slash not preceded by a backslash. The same pattern both detects a path and splits
     * it, so "DC/Rack\/1" splits into "DC" and "Rack\/1".
     */
    private static final String ESCAPE_SEQUENCE_REGEX = "(?<!\\\\)\\/";
    /**
     * One message for every unresolved ID, path or name, so the error does not say which
     * declaration failed.
     */
    private static final String CONTAINERS_NOT_FOUND = "One or more of configured containers were not found";

    @NonNull
    private final SyncPresetModel syncPreset;
    @NotNull
    private final ImportNetxmsProperties importNetxmsProperties;

    @Override
    public ImporterType getType() {
        return ImporterType.NETXMS;
    }

    @Override
    public String getUniqueName() {
        // The connection address serves as the importer's identity and also names the resulting
        // NetworkMonitoringSystem.
        return syncPreset.getConnectionDetails().getAddress();
    }

    @Override
    public Result<NetworkMonitoringSystem> doImport() {
        log.debug("Started import from NetXMS");

        // Keyed by target zone ID. LinkedHashMap keeps zones in the order the rules first reach
        // them.
        var nmsDevices = new LinkedHashMap<Long, Set<NmsDevice>>();

        // Created before the try block so that the finally clause can disconnect it even when
        // connect or login fails.
        var nxcSession = createNxcSession();

        try {
            connect(nxcSession);

            for (SyncRuleModel syncRule : syncPreset.getSyncRules()) {
                Long zoneId = syncRule.getToZoneId();

                var containerDeclarations = resolveContainerDeclaration(syncRule.getSyncFrom());

                var importedDevicesUsingContainerIds = syncContainerIds(nxcSession, containerDeclarations.getContainerIds());
                ImporterUtils.addImportedDevicesByMostRecentRule(zoneId, nmsDevices, importedDevicesUsingContainerIds);

                var importedDevicesUsingContainerPaths = syncContainerPaths(nxcSession, containerDeclarations.getContainerPaths());
                ImporterUtils.addImportedDevicesByMostRecentRule(zoneId, nmsDevices, importedDevicesUsingContainerPaths);

                Set<NmsDevice> importedDevicesUsingContainerNames = syncContainers(nxcSession, containerDeclarations.getContainerNames());
                ImporterUtils.addImportedDevicesByMostRecentRule(zoneId, nmsDevices, importedDevicesUsingContainerNames);
            }
        } catch (Exception e) {
            log.warn("Error during connection to NetXMS", e);
            return Result.failure(error(SyncErrorCodes.FAILED_TO_CONNECT, "NetXMS connection error - " + e.getMessage()));
        } finally {
            nxcSession.disconnect();
        }

        // Sums the set sizes per zone, so a device imported into two zones is counted twice.
        log.debug("Importer returning '{}' device(s)", nmsDevices.values().stream().mapToInt(Set::size).sum());

        return Result.success(NetworkMonitoringSystem.newInstance(
                getUniqueName(),
                ImporterUtils.transportImportMapToNmsContainersSet(nmsDevices)
        ));
    }

    /**
     * Package-private and overridable so tests can supply a session without a real server.
     */
    @VisibleForTesting
    NXCSession createNxcSession() {
        var connectionDetails = syncPreset.getConnectionDetails();
        return new NXCSession(connectionDetails.getAddress(), connectionDetails.getPort(), true);
    }

    /**
     * The order matters. The timeout must be set before connect, login needs an open connection,
     * and syncObjects loads the object tree that the later lookups search.
     */
    private void connect(NXCSession nxcSession) throws IOException, NXCException {
        var credentials = syncPreset.getCredentials();

        nxcSession.setConnectTimeout(importNetxmsProperties.getConnectTimeout());
        nxcSession.connect();
        nxcSession.login(credentials.getUsername(), credentials.getPassword());
        nxcSession.syncObjects();
    }

    /**
     * Every ID must name an existing container. A missing object or a non-container object aborts
     * with CONTAINERS_NOT_FOUND.
     */
    private Set<NmsDevice> syncContainerIds(NXCSession nxcSession, Set<Long> containerIds) throws NetxmsImporterException {
        var nmsDevices = Sets.<NmsDevice>newHashSet();

        for (long containerId : containerIds) {
            log.trace("Syncing container with ID '{}'", containerId);

            AbstractObject object = nxcSession.findObjectById(containerId);
            if (object != null && object.getObjectClass() == AbstractObject.OBJECT_CONTAINER) {
                nmsDevices.addAll(getAllNodesUnder((Container) object));
            } else {
                throw new NetxmsImporterException(CONTAINERS_NOT_FOUND);
            }
        }

        return nmsDevices;
    }

    private Set<NmsDevice> syncContainerPaths(NXCSession nxcSession, Set<List<String>> containerPaths) throws NetxmsImporterException {
        var nmsDevices = Sets.<NmsDevice>newHashSet();

        for (List<String> containerPath : containerPaths) {
            log.trace("Syncing container path '{}'", containerPath);

            // object ID of the service root
            AbstractObject serviceRoot = nxcSession.findObjectById(2L);

            Set<AbstractObject> children;
            // Without the service root, the search starts from the top-level objects, keeping only
            // the containers among them.
            if (serviceRoot == null) {
                children = new HashSet<>(Arrays.asList(nxcSession.getTopLevelObjects()));
                children.removeIf(o -> o.getObjectClass() != AbstractObject.OBJECT_CONTAINER);
            } else {
                children = serviceRoot.getAllChildren(AbstractObject.OBJECT_CONTAINER);
            }

            AbstractObject foundContainer = null;

            // Walks the path one segment at a time, and each match narrows the next search to its
            // child containers. For example, ["DC", "Rack\/1"] finds "DC" among the roots, then
            // "Rack/1" among DC's containers. If names repeat at one level, the first match in set
            // order wins.
            for (String containerName : containerPath) {
                containerName = containerName.replace("\\/", "/");
                boolean found = false;
                for (AbstractObject child : children) {
                    if (child.getObjectName().equals(containerName)) {
                        found = true;
                        foundContainer = child;
                        children = foundContainer.getAllChildren(AbstractObject.OBJECT_CONTAINER);
                        break;
                    }
                }
                if (!found) {
                    throw new NetxmsImporterException(CONTAINERS_NOT_FOUND);
                }
            }

            // Reached only for an empty segment list, which the loop above would pass through
            // without any match.
            if (foundContainer == null) {
                throw new NetxmsImporterException(CONTAINERS_NOT_FOUND);
            }

            nmsDevices.addAll(getAllNodesUnder((Container) foundContainer));
        }

        return nmsDevices;
    }

    private Set<NmsDevice> syncContainers(NXCSession nxcSession, Set<String> containers) throws NetxmsImporterException {
        var nmsDevices = Sets.<NmsDevice>newHashSet();
        for (String containerName : containers) {
            log.trace("Syncing container '{}'", containerName);
            // Matches a container with this exact name anywhere the session can see it. Where
            // names repeat, findObject returns a single match.
            ObjectFilter filter = (object) -> object.getObjectClass() == AbstractObject.OBJECT_CONTAINER
                    && object.getObjectName().equals(containerName);

            AbstractObject object = nxcSession.findObject(filter);

            if (object == null) {
                throw new NetxmsImporterException(CONTAINERS_NOT_FOUND);
            }
            // The filter admits only containers, so the cast holds.
            nmsDevices.addAll(getAllNodesUnder((Container) object));
        }

        return nmsDevices;
    }

    /**
     * Recurses depth-first, first through child containers and then through this container's own
     * nodes. Results are merged into one set, so a node reached twice is kept according to
     * NmsDevice equality.
     */
    private Set<NmsDevice> getAllNodesUnder(Container container) {
        var nmsDevices = Sets.<NmsDevice>newHashSet();

        Set<AbstractObject> childContainers = container.getAllChildren(AbstractObject.OBJECT_CONTAINER);

        for (AbstractObject c : childContainers) {
            nmsDevices.addAll(getAllNodesUnder((Container) c));
        }

        Set<AbstractObject> nodes = container.getAllChildren(AbstractObject.OBJECT_NODE);

        for (AbstractObject node : nodes) {
            Node n = (Node) node;

            var address = n.getPrimaryName();
            var description = n.getObjectName().equals(address) ? null : n.getObjectName();

            nmsDevices.add(
                    NmsDevice.newInstance(
                            null,
                            NmsAddress.newInstance(address, DeviceAddressValidator.isValid(address)),
                            description,
                            true
                    )
            );
        }
        return nmsDevices;
    }

    @Builder
    @Getter
    private static final class ContainerDeclarations {

        @NonNull
        @Singular
        private final Set<Long> containerIds;

        @NonNull
        @Singular
        private final Set<List<String>> containerPaths;

        @NonNull
        @Singular
        private final Set<String> containerNames;

    }

    /**
     * Sorts declarations into three kinds. "#42" is container ID 42. Anything with an unescaped
     * slash is a path. Everything else is a plain name. A name with only escaped slashes, such as
     * "Rack\/1", stays a plain name and is unescaped to "Rack/1".
     */
    private ContainerDeclarations resolveContainerDeclaration(Set<String> containerDeclarations) {
        var result = ContainerDeclarations.builder();

        for (String declaration : containerDeclarations) {
            log.trace("Parsing container '{}'", declaration);

            // Only '#' followed by digits counts as an ID. A value too large for a long makes
            // parseLong throw, and doImport turns that into a failed import.
            if (declaration.matches("^#\\d+$")) {
                log.trace("Container '{}' matched as container ID", declaration);
                result.containerId(Long.parseLong(declaration.substring(1)));
            } else if (declaration.matches(".*" + ESCAPE_SEQUENCE_REGEX + ".*")) {
                log.trace("Container '{}' matched as container path", declaration);

                // trimming the front and back slashes, these can not be escaped and have no significance in the path
                while (declaration.startsWith("/")) {
                    declaration = declaration.substring(1);
                }
                while (declaration.endsWith("/")) {
                    declaration = declaration.substring(0, declaration.length() - 1);
                }

                // A declaration made only of slashes, such as "///", trims to nothing and is
                // skipped without an error.
                if (declaration.isEmpty()) {
                    continue;
                }

                // splitting the declaration into container names at every slash not preceded by a backslash
                String[] path = declaration.split(ESCAPE_SEQUENCE_REGEX);
                // Segments keep their "\/" escapes, which syncContainerPaths removes. A double
                // slash such as "A//B" leaves an empty middle segment that only a container with
                // an empty name would match.
                result.containerPath(Arrays.asList(path));
            } else {
                // Reached only when no unescaped slash is present, so unescaping here cannot split
                // the name.
                result.containerName(declaration.replace("\\/", "/"));
            }
        }

        return result.build();
    }

    /**
     * A checked, private signal for unresolved containers. It is handled only by doImport's
     * general catch.
     */
    private static class NetxmsImporterException extends Exception {

        private static final long serialVersionUID = -5485778444984040112L;

        NetxmsImporterException(String message) {
            super(message);
        }
    }

}
