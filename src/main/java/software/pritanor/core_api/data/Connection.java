package software.pritanor.core_api.data;

import java.io.Serializable;

import lombok.Data;

import software.pritanor.core_api.shared.CliModeChangePassword;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * A discovered way to log in to a device: service, port, credential and mode change passwords.
 */
@Data
public class Connection implements Serializable {

    private static final long serialVersionUID = 1L;

    private ConnectorType connectorType;
    private Port port;
    private Credential credentials;
    /**
     * Null when the device has no enable mode.
     */
    private CliModeChangePassword enablePassword;
    /**
     * Null when the device has no configure mode.
     */
    private CliModeChangePassword configurePassword;
}
