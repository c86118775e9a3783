package net.dravevan.data.schema.zone;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan.data.schema.AbstractEntity;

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
    @Column(name = "password", length = 389)
    @Convert(converter = CryptoAttributeConverter.class)
    private String password;

    @Column(name = "tcp_proxy_node_id")
    private Long tcpProxyNodeId;

    @Override
    public String toString() {
        // Prints only the password length, never the password.
        return "NetxmsProxyData{address='" + address + '\'' + ", port=" + port + ", username='" + username + '\''
                + ", password='" + (password != null ? password.length() + " character(s)" : "null") + '\''
                + ", tcpProxyNodeId=" + tcpProxyNodeId + '}';
    }
}
