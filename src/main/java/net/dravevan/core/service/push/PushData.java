package net.dravevan.core.service.push;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.core.service.CliModeChangeData;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.NetxmsProxyData;
import software.pritanor.core_api.operation.push.PromptMatchingMode;
import software.pritanor.core_api.shared.CliModeChangePassword;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;

/**
 * Commands to push to one device and the connection to use.
 */
@Getter
@Builder
@ToString(exclude = {"credentials", "enablePassword", "configurePassword", "netxmsProxyData"})
public final class PushData implements CliModeChangeData {

    private final Long pushPresetId;
    private final String deviceUuid;
    private final String address;
    private final int port;
    private final ConnectorType connectorType;
    private final DeviceType deviceType;
    private final Boolean requiresEnableMode;
    private final Boolean requiresConfigureMode;
    /**
     * The commands, one a line.
     */
    private final String commands;
    /**
     * Seconds to wait for each output, -1 for the Core's own timeout.
     */
    private final int timeout;
    private final PromptMatchingMode promptMatchingMode;
    private final Credential credentials;
    private final CliModeChangePassword enablePassword;
    private final CliModeChangePassword configurePassword;
    private final NetxmsProxyData netxmsProxyData;
}
