package net.dravevan.common.network;

import lombok.Value;

/**
 * User name and password for the outgoing network proxy.
 */
@Value
public class ProxyCredentials {

    String username;

    String password;
}
