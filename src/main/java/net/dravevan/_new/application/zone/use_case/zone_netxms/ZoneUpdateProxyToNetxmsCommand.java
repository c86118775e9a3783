package net.dravevan._new.application.zone.use_case.zone_netxms;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

/**
 * The zone to switch to a NetXMS agent proxy, and the NetXMS connection it gets. The builder
 * rejects a null identity.
 */
@Value
@Builder
public class ZoneUpdateProxyToNetxmsCommand {

    @NonNull
    Identity identity;
    String address;
    Integer port;
    String username;
    String password;
    Long tcpProxyNodeId;

    // password is masked, only its length is shown
    @Override
    public String toString() {
        return "ZoneUpdateProxyToNetxmsCommand{" +
                "identity=" + identity +
                ", address='" + address + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? "null" : password.length() + " characters") + '\'' +
                ", tcpProxyNodeId=" + tcpProxyNodeId +
                '}';
    }
}
