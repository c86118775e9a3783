/*
 * Immutable value for a device as reported by the monitoring system, with equality over all four
 * fields; the uuid and description may be null, the address may not.
 */
package software.pritanor.dravevan.nms.impl.sync_operation;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class NmsDevice {

  String uuid;

  /**
   * Lombok adds a null check for this field to the generated constructor, so newInstance throws on
   * a null address.
   */
  @NonNull
  NmsAddress nmsAddress;

  String description;

  boolean managed;

  // ----------------------------------------------------------------------------------------------------------------------------

  public static NmsDevice newInstance(@Nullable String uuid, @NonNull NmsAddress address,
                                      @Nullable String description, boolean managed) {

    return new NmsDevice(uuid, address, description, managed);
  }

  public boolean hasInvalidAddress() {

    return !this.nmsAddress.isValid();
  }

  @Override
  public String toString() {

    return "NmsDevice{uuid='" + this.uuid + '\''
        + ", nmsAddress=" + this.nmsAddress
        + ", description='" + this.description + '\''
        + ", managed=" + this.managed
        + '}';
  }
}
