/*
 * Describes a monitoring system as a unique name plus a set of device containers, and derives zone
 * ids and device counts by streaming over every container.
 */
package net.dravevan._new.application.sync.domain.sync_operation;

import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class NetworkMonitoringSystem {

    private final String uniqueName;
    private final Set<NmsContainer> containers;

    public static NetworkMonitoringSystem newInstance(@NonNull final String uniqueName, @NonNull final Set<NmsContainer> containers) {
        return new NetworkMonitoringSystem(uniqueName, containers);
    }

    /**
     * Collecting into a set merges containers that carry the same zone id.
     */
    public Set<Long> getLocalZoneIds() {
        return containers.stream()
                .map(NmsContainer::getZoneId)
                .collect(Collectors.toSet());
    }

    public int getDeviceCount() {
        return getDeviceCount(d -> true);
    }

    /**
     * A device present in two containers is counted once for each; the long count is cast to int.
     */
    public int getDeviceCount(Predicate<NmsDevice> filter) {
        return (int) containers.stream()
                        .flatMap(c -> c.getDevices().stream())
                        .filter(filter)
                        .count();
    }
}
