/*
 * Immutable holder pairing a connecting remote core's TCP connection with its reported version and
 * a flag for whether that version differs; the two object fields reject null at construction.
 */
package net.dravevan.business.core.tcp;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.integration.ip.tcp.connection.TcpConnectionSupport;

/**
 * Container object for information about a connecting remote core
 *
 */
@RequiredArgsConstructor
public class RemoteCoreInfo {

    @NonNull
    @Getter
    private final TcpConnectionSupport tcpConnection;
    @NonNull
    @Getter
    private final String remoteCoreVersion;
    @Getter
    private final boolean isRemoteCoreVersionDifferent;
}
