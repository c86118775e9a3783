package net.dravevan.core.service.discovery;

import java.util.Set;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import software.pritanor.core_api.data.ConnectorConfig;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.NetxmsProxyData;
import software.pritanor.core_api.shared.CliModeChangePassword;

/**
 * A device to discover and what to try on it: connectors, credentials and mode change passwords,
 * in the order they are tried.
 */
@Getter
@Builder
@ToString(exclude = {"credentials", "enablePasswords", "configurePasswords", "netxmsProxyData"})
@EqualsAndHashCode
public final class DiscoveryData {

    private final String deviceUuid;
    private final String address;
    private final Set<ConnectorConfig> connectorConfigs;
    private final Set<Credential> credentials;
    private final Set<CliModeChangePassword> enablePasswords;
    private final Set<CliModeChangePassword> configurePasswords;
    private final NetxmsProxyData netxmsProxyData;
}
