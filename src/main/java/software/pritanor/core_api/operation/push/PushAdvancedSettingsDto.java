package software.pritanor.core_api.operation.push;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.shared.CliModeChangePassword;

/**
 * Settings of a push preset that override those of each device connection. A null value keeps
 * the connection's own.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PushAdvancedSettingsDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private PromptMatchingMode promptMatchingMode;
    /**
     * Command timeout, -1 for the Core's own.
     */
    private int timeout;
    private Credential credential;
    private CliModeChangePassword enablePassword;
    private CliModeChangePassword configurePassword;
}
