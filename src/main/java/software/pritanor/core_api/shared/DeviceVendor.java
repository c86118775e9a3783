package software.pritanor.core_api.shared;

import java.util.List;

import lombok.Getter;

/**
 * Device vendors a Core driver can identify, each with the device types it makes.
 */
@Getter
public enum DeviceVendor {
    METASWITCH(List.of(DeviceType.PERIMETA_SBC)),
    OCNOS(List.of(DeviceType.OCNOS_SWITCH)),
    OPNSENSE(List.of(DeviceType.OPNSENSE)),
    PATTON(List.of(DeviceType.PATTON_SMARTNODE)),
    UNKNOWN(List.of(DeviceType.UNKNOWN));

    private final List<DeviceType> relatedDeviceTypes;

    DeviceVendor(List<DeviceType> relatedDeviceTypes) {
        this.relatedDeviceTypes = relatedDeviceTypes;
    }
}
