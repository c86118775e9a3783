package software.pritanor.core_api.operation.discovery.data;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.shared.CliModeChangeAuthMethod;
import software.pritanor.core_api.shared.CliModeChangePassword;

/**
 * CLI modes (enable, configure) found on a device and how each is entered.
 */
@Setter
@ToString
public class ModeSwitchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean enableModeTested;
    private boolean configureModeTested;
    private boolean deviceHasEnableMode;
    private boolean deviceHasConfigureMode;

    @Getter
    private CliModeChangeAuthMethod enableAuthMethod;
    @Getter
    private CliModeChangeAuthMethod configureAuthMethod;
    @Getter
    private CliModeChangePassword enablePassword;
    @Getter
    private CliModeChangePassword configurePassword;
    /**
     * Null unless the enable mode change failed.
     */
    @Getter
    private CliModeChangeError enableErrorLog;
    /**
     * Null unless the configure mode change failed.
     */
    @Getter
    private CliModeChangeError configureErrorLog;

    public boolean enableModeTested() {
        return enableModeTested;
    }

    public boolean configureModeTested() {
        return configureModeTested;
    }

    public boolean deviceHasEnableMode() {
        return deviceHasEnableMode;
    }

    public boolean deviceHasConfigureMode() {
        return deviceHasConfigureMode;
    }
}
