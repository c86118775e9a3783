package net.dravevan._new.application.zone.adapter.web.rest.zone_netxms;

import lombok.Data;

/**
 * Body of a request that switches a zone to a NetXMS agent proxy; the class-level constraint
 * checks it as a whole.
 */
@Data
@ZoneUpdateProxyToNetxmsRequestConstraint
public final class NetxmsProxyRequest {

    private String address;
    private Integer port;
    private String username;
    private String password;
    private Long tcpProxyNodeId;

    // password is masked, only its length is shown
    @Override
    public String toString() {
        return "NetxmsProxyRequest{" +
                "address='" + address + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? "null" : password.length() + " characters") + '\'' +
                ", tcpProxyNodeId=" + tcpProxyNodeId +
                '}';
    }
}
