/*
 * Immutable holder of a proxy's address, port, credentials and TCP proxy node id. Outside this
 * package it can only be built through the Lombok builder, because the all-args constructor is
 * package-private. Every field is @NonNull, so building with any value unset throws
 * NullPointerException.
 */
package net.dravevan._new.application.zone.use_case.zone_create;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class NetxmsProxyInfo {

    @NonNull
    private final String address;

    @NonNull
    private final Integer port;

    @NonNull
    private final String username;

    @NonNull
    private final String password;

    @NonNull
    private final Long tcpProxyNodeId;

    // password is masked, only its length is shown
    @Override
    public String toString() {
        // Example: for an eight-character password this prints password='8 characters'.
        return "NetxmsProxyInfo{" +
                "address='" + address + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='" + password.length() + " characters" + '\'' +
                ", tcpProxyNodeId=" + tcpProxyNodeId +
                '}';
    }
}
