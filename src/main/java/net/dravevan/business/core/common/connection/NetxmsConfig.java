package net.dravevan.business.core.common.connection;

import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * Where and as whom a NetXMS server is reached, and the node whose TCP proxy leads to the devices.
 * Equal configurations share one connection.
 */
@EqualsAndHashCode
@ToString(exclude = "password")
@RequiredArgsConstructor
public final class NetxmsConfig {

    final String address;
    final Integer port;
    final String username;
    final String password;
    final Long proxyNodeId;

    /**
     * @return whether every value needed to connect is set
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(address)
                && port != null && port > 0 && port <= 65535
                && StringUtils.isNotBlank(username)
                && password != null
                && proxyNodeId != null;
    }
}
