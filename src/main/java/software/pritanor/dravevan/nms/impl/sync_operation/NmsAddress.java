package software.pritanor.dravevan.nms.impl.sync_operation;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Management address of an NMS device, with the importer's verdict on its format. Devices with an
 * invalid address are counted but not synced.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class NmsAddress {

  String address;

  boolean valid;

  public static NmsAddress newInstance(String address, boolean valid) {
    return new NmsAddress(address, valid);
  }
}
