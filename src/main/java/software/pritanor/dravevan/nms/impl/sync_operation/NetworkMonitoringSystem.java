/*
 * Describes one monitoring system by its name and the containers it reports, each tying a zone id
 * to a set of devices; its methods summarize across those containers.
 */
package software.pritanor.dravevan.nms.impl.sync_operation;

import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
public class NetworkMonitoringSystem {

  String uniqueName;

  Set<NmsContainer> containers;

  // ----------------------------------------------------------------------------------------------------------------------------

  public static NetworkMonitoringSystem newInstance(@NonNull String uniqueName, @NonNull Set<NmsContainer> containers) {

    return new NetworkMonitoringSystem(uniqueName, containers);
  }

  /**
   * Duplicate zone ids across containers collapse into one entry.
   */
  public Set<Long> getLocalZoneIds() {

    return this.containers.stream()
        .map(NmsContainer::getZoneId)
        .collect(Collectors.toSet());
  }

  public int getDeviceCount() {

    return this.getDeviceCount(d -> true);
  }

  /**
   * Devices are counted per container without de-duplication, so a device listed in two containers
   * counts twice; the long count is cast to int.
   */
  public int getDeviceCount(Predicate<NmsDevice> filter) {

    return (int) this.containers.stream()
        .flatMap(c -> c.getDevices().stream())
        .filter(filter)
        .count();
  }
}
