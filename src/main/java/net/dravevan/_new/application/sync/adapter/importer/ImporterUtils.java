package net.dravevan._new.application.sync.adapter.importer;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.dravevan._new.application.sync.domain.sync_operation.NmsContainer;
import net.dravevan._new.application.sync.domain.sync_operation.NmsDevice;

public final class ImporterUtils {

    public static Set<NmsContainer> transportImportMapToNmsContainersSet(Map<Long, Set<NmsDevice>> nmsDeviceMap) {
        return nmsDeviceMap.entrySet().stream()
                           .map(e -> NmsContainer.newInstance(e.getKey(), e.getValue()))
                           .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Adds the imported devices to devicesZoneMap by the most recent rule: the devices are added to the given zoneId
     * and removed from all other zones, so the most recent import of a {@link NmsDevice} wins.
     */
    public static void addImportedDevicesByMostRecentRule(
            Long zoneId,
            Map<Long, Set<NmsDevice>> devicesZoneMap,
            Set<NmsDevice> importedDevices) {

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
