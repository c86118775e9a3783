package net.dravevan.service.device.dto.info;

/**
 * DeviceConnection pairs every state except AVAILABLE with port -1, no credentials and no
 * passwords.
 */
public enum ConnectionState {

    /**
     * The specified connector is disabled.
     */
    DISABLED,

    /**
     * The specified connector has not yet been discovered.
     */
    NOT_DISCOVERED,

    /**
     * The specified connector has been discovered but is not available.
     */
    NOT_AVAILABLE,

    /**
     * The specified connector is available.
     */
    AVAILABLE;
}
