package software.pritanor.core_api.operation.discovery.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Vendor, type and model of a device, or why they were not found.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceInfoResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private DeviceVendor deviceVendor;
    private DeviceType deviceType;
    private String deviceModel;
    private DeviceInfoDiscoveryError error;
}
