/*
 * Immutable snapshot of a zone proxy of type NETXMS_AGENT: its address, port, connection flag and
 * a text reason for an invalid state. getProxyType is fixed, so code holding a ZoneProxyState can
 * tell this kind apart from others.
 */
package net.dravevan._new.application.zone.domain;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.data.schema.zone.ProxyType;

@Getter
public class NetxmsProxyState implements ZoneProxyState {

    private final String proxyAddress;
    private final Integer proxyPort;
    private final boolean isConnected;

    /**
     * Free text explaining why the proxy state is invalid; it may be null when the builder leaves
     * it unset.
     */
    private final String invalidStateReason;

    @Override
    public ProxyType getProxyType() {
        return ProxyType.NETXMS_AGENT;
    }

    @Override
    public boolean isConnected() {
        return this.isConnected;
    }

    @Override
    public String toString() {
        return "NetxmsZoneProxyState{" +
                "proxyAddress='" + proxyAddress + '\'' +
                ", proxyPort=" + proxyPort +
                ", isConnected=" + isConnected +
                ", invalidStateReason='" + invalidStateReason + '\'' +
                '}';
    }

    /**
     * The constructor is package-private, so code elsewhere builds instances through builder();
     * any builder field left unset becomes null, or false for isConnected.
     */
    @Builder
    NetxmsProxyState(String proxyAddress,
                     Integer proxyPort,
                     boolean isConnected,
                     String invalidStateReason) {
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
        this.isConnected = isConnected;
        this.invalidStateReason = invalidStateReason;
    }
}
