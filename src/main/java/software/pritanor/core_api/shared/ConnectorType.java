package software.pritanor.core_api.shared;

/**
 * Services a device is reached by.
 */
public enum ConnectorType {
    SSH,
    TELNET,
    HTTP,
    HTTPS
}
