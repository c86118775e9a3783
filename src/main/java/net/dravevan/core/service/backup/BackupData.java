/*
 * Immutable value, built through the Lombok builder, carrying what is needed to reach and back up
 * one device: identity, address, port, connector and device types, credential, CLI mode-change
 * passwords, a sensitive-data stripping flag and proxy settings.
 */
package net.dravevan.core.service.backup;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.core.service.CliModeChangeData;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.NetxmsProxyData;
import software.pritanor.core_api.shared.CliModeChangePassword;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;

/**
 * A device to back up and the connection to use.
 */
@Getter
@Builder
@ToString(exclude = {"credentials", "enablePassword", "configurePassword", "netxmsProxyData"})
@EqualsAndHashCode
public final class BackupData implements CliModeChangeData {

    private final String deviceUuid;
    private final String address;
    private final int port;
    private final ConnectorType connectorType;
    private final DeviceType deviceType;
    // The credential, both mode-change passwords and the proxy data are left out of toString but
    // still count in equals and hashCode.
    private final Credential credentials;
    private final CliModeChangePassword enablePassword;
    private final CliModeChangePassword configurePassword;
    private final boolean stripSensitiveData;
    private final NetxmsProxyData netxmsProxyData;
}
