package software.pritanor.dravevan.persistence.spi.job.push.output_group_device;

import lombok.Builder;
import lombok.Value;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.job.push.PushOutputGroup;

/**
 * Persistence layer representation of a device in a push output group. It keeps the device's
 * address, vendor, type and model of the push time, also after the device itself is deleted.
 */
@Value
@Builder(toBuilder = true)
public class OutputGroupDevice {

    Long id;
    Long createTime;
    String address;
    String description;
    DeviceVendor vendor;
    DeviceType type;
    String model;
    String zoneNumber;
    boolean managed;
    PushOutputGroup pushOutputGroup;
    Device device;
}
