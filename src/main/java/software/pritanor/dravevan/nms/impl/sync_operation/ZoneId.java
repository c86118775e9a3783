package software.pritanor.dravevan.nms.impl.sync_operation;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Database id and uuid of a local zone. Devices and zones compare their zones by both values.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ZoneId {

  Long id;

  String uuid;

  public static ZoneId newInstance(@NonNull Long id, String uuid) {
    return new ZoneId(id, uuid);
  }
}
