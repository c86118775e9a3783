package software.pritanor.core_api.operation.discovery.data;

/**
 * CLI mode a device is in.
 */
public enum DeviceCliMode {
    BASE,
    ENABLE,
    CONFIGURE
}
