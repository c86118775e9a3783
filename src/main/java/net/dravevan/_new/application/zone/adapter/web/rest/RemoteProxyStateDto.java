/*
 * Describes a remote core proxy's state: its connection flag, the remote core's version string,
 * and whether that version differs.
 */
package net.dravevan._new.application.zone.adapter.web.rest;

import lombok.Data;

@Data
public final class RemoteProxyStateDto {

    private boolean isConnected;
    private String remoteCoreVersion;
    /**
     * Lombok drops the is prefix, giving isRemoteCoreVersionDifferent() and
     * setRemoteCoreVersionDifferent().
     */
    private boolean isRemoteCoreVersionDifferent;

    @Override
    public String toString() {
        return "RemoteZoneProxyStateDto{" +
                ", isConnected=" + isConnected +
                ", remoteCoreVersion='" + remoteCoreVersion + '\'' +
                ", isRemoteCoreVersionDifferent=" + isRemoteCoreVersionDifferent +
                '}';
    }
}
