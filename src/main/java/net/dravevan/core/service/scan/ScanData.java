package net.dravevan.core.service.scan;

import java.util.Set;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import software.pritanor.core_api.data.ConnectorConfig;

/**
 * An address to scan, and the SSH and Telnet connectors to look for on it.
 */
@Getter
@Builder
@ToString
@EqualsAndHashCode
public final class ScanData {

    private final String address;
    private final Long scanPresetId;
    private final Set<ConnectorConfig> connectorConfigs;
}
