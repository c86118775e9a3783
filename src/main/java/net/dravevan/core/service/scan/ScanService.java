package net.dravevan.core.service.scan;

import java.io.IOException;
import java.net.InetAddress;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.CoreProperties;
import net.dravevan.core.service.connection.CliConnectionFactoryProvider;

import org.minidns.hla.ResolverApi;
import org.minidns.hla.ResolverResult;
import org.minidns.record.PTR;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.data.ConnectorConfig;
import software.pritanor.core_api.data.Port;
import software.pritanor.core_api.operation.scan.NetworkScanJobResult;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * Tells whether an address answers ping, SSH and Telnet, and its reverse DNS name. A service that
 * has no enabled connector is not tested and stays null.
 */
@Builder
public final class ScanService {

    private static final Logger log = LoggerFactory.getLogger(ScanService.class);

    @NonNull
    private final CoreProperties coreProperties;
    @NonNull
    private final CliConnectionFactoryProvider cliConnectionFactoryProvider;
    @NonNull
    private final ResolverApi dnsClient;

    public void scan(ScanData scanData, NetworkScanJobResult result) throws IOException {
        final InetAddress address = InetAddress.getByName(scanData.getAddress());

        result.setPingAvailable(address.isReachable(coreProperties.getPingTimeout()));

        for (ConnectorConfig connectorConfig : scanData.getConnectorConfigs()) {
            if (connectorConfig.getType() == ConnectorType.SSH) {
                result.setSshAvailable(Boolean.TRUE.equals(result.getSshAvailable()) || anyPort(connectorConfig, scanData, true));
            } else if (connectorConfig.getType() == ConnectorType.TELNET) {
                result.setTelnetAvailable(Boolean.TRUE.equals(result.getTelnetAvailable()) || anyPort(connectorConfig, scanData, false));
            }
        }

        result.setReverseDns(reverseDns(address));
    }

    private boolean anyPort(ConnectorConfig connectorConfig, ScanData scanData, boolean ssh) {
        for (Port port : connectorConfig.getPorts()) {
            final boolean available = ssh
                    ? cliConnectionFactoryProvider.isSshAvailable(scanData.getAddress(), port.getPortNumber(), coreProperties.getConnectTimeout())
                    : cliConnectionFactoryProvider.isPortOpen(scanData.getAddress(), port.getPortNumber(), coreProperties.getConnectTimeout());
            if (available) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the first PTR name without its final dot, null when there is none
     */
    private String reverseDns(InetAddress address) {
        try {
            final ResolverResult<PTR> ptr = dnsClient.reverseLookup(address);
            if (ptr.wasSuccessful() && !ptr.getAnswersOrEmptySet().isEmpty()) {
                final String name = ptr.getAnswers().iterator().next().target.toString();
                return name.endsWith(".") ? name.substring(0, name.length() - 1) : name;
            }
        } catch (IOException e) {
            log.debug("Reverse DNS lookup of '{}' failed: {}", address, e.getMessage());
        }
        return null;
    }
}
