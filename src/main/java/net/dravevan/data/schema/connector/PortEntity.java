/*
 * Persists a single port number that connector configs share. Equality and hash code depend only
 * on the number, so a set of ports collapses entries with the same number. Its connectorConfigs
 * set is the inverse side of ConnectorConfigEntity.ports and is updated only in memory.
 */
package net.dravevan.data.schema.connector;

import com.google.common.collect.Sets;

import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;

/**
 * Entity representing a port used by connector configs.
 *
 * @see AbstractEntity
 */
@Entity
@Table(name = "port")
public class PortEntity extends AbstractEntity {

    private static final long serialVersionUID = 5716663016530516362L;

    public static final String FIELD_ID = "id",
            FIELD_CREATE_TIME = "createTime",
            FIELD_PORT = "port",
            FIELD_CONNECTOR_CONFIGS = "connectorConfigs";

    /**
     * Bounds of the port range, 1 to 65535: the 16-bit range without zero.
     */
    public static final int
            PORT_MIN_VALUE = 1,
            PORT_MAX_VALUE = 65535;

    public PortEntity(int port) {
        this.port = port;
    }

    /**
     * Updates only this inverse side; ConnectorConfigEntity.addPort calls it after adding the port
     * to the owning set.
     */
    public void addConnectorConfig(ConnectorConfigEntity connectorConfig) {
        this.connectorConfigs.add(connectorConfig);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Port{");
        sb.append("id='").append(id).append('\'');
        sb.append(", createTime='").append(createTime).append('\'');
        sb.append(", port='").append(port).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Ignores id, so two rows holding port 22 compare equal; objects of different runtime classes
     * never compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PortEntity port1 = (PortEntity) o;
        return Objects.equals(port, port1.port);
    }

    /**
     * The port number itself is the hash, consistent with equals; for example, port 8080 hashes to
     * 8080.
     */
    @Override
    public int hashCode() {
        return port;
    }

    @Column(nullable = false)
    private Integer port;

    @ManyToMany(mappedBy = "ports")
    private Set<ConnectorConfigEntity> connectorConfigs = Sets.newHashSet();

    // getters and setters

    public Integer getPort() {
        return port;
    }

    public Set<ConnectorConfigEntity> getConnectorConfigs() {
        return connectorConfigs;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public void setConnectorConfigs(Set<ConnectorConfigEntity> connectorConfigs) {
        this.connectorConfigs = connectorConfigs;
    }

    /**
     * No-argument constructor that JPA uses to instantiate loaded rows.
     */
    public PortEntity() {
    }
}
