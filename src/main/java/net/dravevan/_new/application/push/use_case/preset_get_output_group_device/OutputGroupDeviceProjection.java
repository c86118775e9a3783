/*
 * Read-only row for one device of an output group, holding its address, description and managed
 * flag.
 */
package net.dravevan._new.application.push.use_case.preset_get_output_group_device;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor(force = true)
@AllArgsConstructor
public class OutputGroupDeviceProjection {

    private final String address;
    private final String description;
    private final boolean managed;

    @Override
    public String toString() {
        return "OutputGroupDeviceModel{" +
            "address='" + address + '\'' +
            ", description='" + description + '\'' +
            ", managed=" + managed +
            '}';
    }
}
