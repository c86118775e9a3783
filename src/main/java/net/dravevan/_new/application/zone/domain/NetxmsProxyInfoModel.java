package net.dravevan._new.application.zone.domain;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Connection to the NetXMS server whose TCP proxy node reaches the zone's devices. Two models are
 * equal when their connection details are; the live proxy state is left out.
 */
@Getter
@Setter
@EqualsAndHashCode(exclude = "proxyState")
public class NetxmsProxyInfoModel {

    private String address;
    private Integer port;
    private String username;
    private String password;
    private Long tcpProxyNodeId;

    private NetxmsProxyState proxyState;

    // password is masked, only its length is shown
    @Override
    public String toString() {
        return "NetxmsProxyInfoModel{" +
                "address='" + address + '\'' +
                ", port=" + port +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? "null" : password.length() + " characters") + '\'' +
                ", tcpProxyNodeId=" + tcpProxyNodeId +
                ", proxyState=" + proxyState +
                '}';
    }
}
