package net.dravevan.data.schema.zone;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;

import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * Connection to the NetXMS server whose TCP proxy node reaches the devices of a zone.
 */
@Entity
@Table(name = "netxms_proxy_data")
@NoArgsConstructor
@Getter
@Setter
public class NetxmsProxyDataEntity extends AbstractEntity {

    private static final long serialVersionUID = -2846337401548529517L;

    @Column(name = "address")
    private String address;

    @Column(name = "port")
    private Integer port;

    @Column(name = "username")
    private String username;

    /**
     * Read and written through CryptoAttributeConverter.
     */
    @Column(name = "password", length = DeviceCredentialEntity.PASSWORD_MAX_LENGTH_ENCRYPTED)
    @Convert(converter = CryptoAttributeConverter.class)
    private String password;

    @Column(name = "tcp_proxy_node_id")
    private Long tcpProxyNodeId;

    /**
     * A detached copy for the zone form's binder; it stands for the same row.
     */
    public NetxmsProxyDataEntity copy() {
        NetxmsProxyDataEntity copy = new NetxmsProxyDataEntity();
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        copy.setAddress(address);
        copy.setPort(port);
        copy.setUsername(username);
        copy.setPassword(password);
        copy.setTcpProxyNodeId(tcpProxyNodeId);
        return copy;
    }

    /**
     * True while any connection value is still unset.
     */
    public boolean hasNullValues() {
        return address == null || port == null || username == null || password == null || tcpProxyNodeId == null;
    }

    /**
     * True when the other data would connect differently: another address, port, account, password
     * or proxy node.
     */
    public boolean isNetxmsDataChanged(NetxmsProxyDataEntity other) {
        return other == null
                || !Objects.equals(address, other.address)
                || !Objects.equals(port, other.port)
                || !Objects.equals(username, other.username)
                || !Objects.equals(password, other.password)
                || !Objects.equals(tcpProxyNodeId, other.tcpProxyNodeId);
    }

    @Override
    public String toString() {
        // Prints only the password length, never the password.
        return "NetxmsProxyData{address='" + address + '\'' + ", port=" + port + ", username='" + username + '\''
                + ", password='" + (password != null ? password.length() + " character(s)" : "null") + '\''
                + ", tcpProxyNodeId=" + tcpProxyNodeId + '}';
    }
}
