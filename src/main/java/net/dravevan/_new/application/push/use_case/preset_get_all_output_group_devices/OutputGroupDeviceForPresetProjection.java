/*
 * Read-only view of one device in a push preset's output group, holding its address, vendor, type,
 * model, zone and whether it is managed. It can be built either through the builder or the
 * all-args constructor, and nothing here checks for nulls.
 */
package net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Getter
@Builder
@AllArgsConstructor
public class OutputGroupDeviceForPresetProjection {

  /**
   * The all-args constructor takes fields in declared order, so reordering them changes its
   * parameter order for every positional caller.
   */
  private final Long id;
  private final String address;
  private final String description;
  private final boolean managed;
  private final DeviceVendor vendor;
  private final DeviceType type;
  private final String model;
  private final String zoneNumber;

  @Override
  public String toString() {
    // String fields are printed quoted, so a null shows as 'null' in quotes.
    return "OutputGroupDeviceForPresetProjection{" +
            "id=" + id +
            ", address='" + address + '\'' +
            ", description='" + description + '\'' +
            ", managed=" + managed +
            ", vendor=" + vendor +
            ", type=" + type +
            ", model='" + model + '\'' +
            ", zoneNumber='" + zoneNumber + '\'' +
            '}';
  }

}
