package net.dravevan._new.application.zone.adapter.web.rest;

import lombok.Data;

/**
 * NetXMS proxy of a zone: the connection given when a NETXMS_AGENT zone is created, and, when a
 * zone is read, that connection with its live state.
 */
@Data
public final class NetxmsProxyDto {

    private String address;
    private Integer port;
    private String username;
    private String password;
    private Long tcpProxyNodeId;
    private NetxmsProxyStateDto proxyState;

    // password is masked, only its length is shown
    @Override
    public String toString() {
        return "NetxmsProxyDto{" +
                "address='" + address + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? "null" : password.length() + " characters") + '\'' +
                ", tcpProxyNodeId=" + tcpProxyNodeId +
                ", proxyState=" + proxyState +
                '}';
    }
}
