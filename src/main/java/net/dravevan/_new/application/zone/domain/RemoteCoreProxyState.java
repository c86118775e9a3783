/*
 * Immutable snapshot of a REMOTE_CORE zone proxy: its address, port and connection flag, plus the
 * remote core's version and a flag saying whether that version differs. getProxyType is fixed, so
 * callers working through ZoneProxyState can branch on the proxy kind.
 */
package net.dravevan._new.application.zone.domain;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.data.schema.zone.ProxyType;

@Getter
public class RemoteCoreProxyState implements ZoneProxyState {

    private final String proxyAddress;
    private final Integer proxyPort;
    private final boolean isConnected;

    private final String remoteCoreVersion;
    /**
     * Stored exactly as passed in; nothing here compares remoteCoreVersion with any other version
     * to derive it.
     */
    private final boolean isRemoteCoreVersionDifferent;

    @Override
    public ProxyType getProxyType() {
        return ProxyType.REMOTE_CORE;
    }

    @Override
    public boolean isConnected() {
        return this.isConnected;
    }

    @Override
    public String toString() {
        return "RemoteZoneProxyState{" +
                "proxyAddress='" + proxyAddress + '\'' +
                ", proxyPort=" + proxyPort +
                ", isConnected=" + isConnected +
                ", remoteCoreVersion='" + remoteCoreVersion + '\'' +
                ", isRemoteCoreVersionDifferent=" + isRemoteCoreVersionDifferent +
                '}';
    }

    /**
     * Package-private, so other packages create instances through the Lombok builder; unset String
     * and Integer fields become null and unset booleans become false.
     */
    @Builder
    RemoteCoreProxyState(String proxyAddress,
                         Integer proxyPort,
                         boolean isConnected,
                         String remoteCoreVersion,
                         boolean isRemoteCoreVersionDifferent) {
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
        this.isConnected = isConnected;
        this.remoteCoreVersion = remoteCoreVersion;
        this.isRemoteCoreVersionDifferent = isRemoteCoreVersionDifferent;
    }
}
