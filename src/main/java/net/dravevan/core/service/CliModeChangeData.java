package net.dravevan.core.service;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.shared.CliModeChangePassword;

/**
 * What a mode change needs to know of the device connection.
 */
public interface CliModeChangeData {

    String getAddress();

    Credential getCredentials();

    /**
     * @return null when none is known
     */
    CliModeChangePassword getEnablePassword();

    /**
     * @return null when none is known
     */
    CliModeChangePassword getConfigurePassword();
}
