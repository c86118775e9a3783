/*
 * Pairs a zone id with the set of devices the monitoring system reports for that zone; the factory
 * rejects a null id or set through Lombok's null checks.
 */
package software.pritanor.dravevan.nms.impl.sync_operation;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
public class NmsContainer {

  Long zoneId;

  Set<NmsDevice> devices;

  public static NmsContainer newInstance(@NonNull Long zoneId, @NonNull Set<NmsDevice> devices) {

    return new NmsContainer(zoneId, devices);
  }
}
