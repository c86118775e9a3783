package software.pritanor.dravevan.nms.impl.adapter.importer;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import software.pritanor.dravevan.nms.impl.sync_operation.NmsContainer;
import software.pritanor.dravevan.nms.impl.sync_operation.NmsDevice;

public final class ImporterUtils {

    /**
     * Transport the structure used in importers to a set of NmsContainers, one container per zone.
     *
     * @param nmsDeviceMap the map structure
     * @return the set structure
     */
    public static Set<NmsContainer> transportImportMapToNmsContainersSet(Map<Long, Set<NmsDevice>> nmsDeviceMap) {
        return nmsDeviceMap.entrySet().stream()
                .map(e -> NmsContainer.newInstance(e.getKey(), e.getValue())).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Add the imported devices to the given Zone and remove them from all other zones, so the most recent
     * import decides the zone a device belongs to.
     *
     * @param zoneId           the zone where the devices should be added
     * @param devicesZoneMap   container with devices managed by each zone, already imported from NMSs
     * @param importedDevices  the devices to add to the given zone
     */
    public static void addImportedDevicesByMostRecentRule(Long zoneId, Map<Long, Set<NmsDevice>> devicesZoneMap, Set<NmsDevice> importedDevices) {
        devicesZoneMap.merge(zoneId, importedDevices, (currentImportedDevices, newImportedDevices) -> {
            currentImportedDevices.addAll(newImportedDevices);
            return currentImportedDevices;
        });

        devicesZoneMap.keySet().forEach(zId -> {
            if (!zId.equals(zoneId)) {
                devicesZoneMap.get(zId).removeAll(importedDevices);
            }
        });
    }

    private ImporterUtils() {
    }
}
