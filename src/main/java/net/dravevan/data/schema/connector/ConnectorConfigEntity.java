/*
 * Persists one connector's settings (enabled flag, connector type, owning group and a set of
 * ports) and rejects HTTP or HTTPS types when the entity is inserted or updated. The group link is
 * the owning side of the group's connectorConfigs collection, and the ports set owns the join
 * table rows. addPort keeps both sides of the port link in step, while copy builds a duplicate
 * with fresh port objects.
 */
package net.dravevan.data.schema.connector;

import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractEntity;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Entity representing connector config of a single connector type (SSH, TELNET).
 *
 * @see AbstractEntity
 */
@Entity
@Table(name = "connector_config")
public class ConnectorConfigEntity extends AbstractEntity implements Copyable {

    @Override
    public Object copy() {
        // The copy carries the same id and createTime, so it stands for the same database row
        // rather than a new one.
        ConnectorConfigEntity connectorConfig = new ConnectorConfigEntity();

        connectorConfig.setId(this.id);
        connectorConfig.setCreateTime(this.createTime);

        // Ports are rebuilt one by one, so changing the copy's ports does not touch this entity's
        // ports; the group set below is the same object.
        connectorConfig.setPorts(this.copyPorts(this.ports));

        connectorConfig.setEnabled(this.enabled);
        connectorConfig.setType(this.type);
        connectorConfig.setConnectorConfigGroup(this.connectorConfigGroup);

        return connectorConfig;
    }

    /**
     * Since PortEntity equality is by port number, the result holds one copy per distinct number;
     * for example, ports 22 and 23 give two copies.
     */
    private Set<PortEntity> copyPorts(Set<PortEntity> ports) {
        Set<PortEntity> copySet = new HashSet<>(ports.size());
        for (PortEntity port : ports) {
            copySet.add(this.copyPort(port));
        }
        return copySet;
    }

    private PortEntity copyPort(PortEntity port) {
        // The copy gets only id, createTime and port number; its connectorConfigs set starts
        // empty, with no link back to any config.
        PortEntity copyPort = new PortEntity(port.getPort());

        copyPort.setId(port.getId());
        copyPort.setCreateTime(port.getCreateTime());

        return copyPort;
    }

    private static final long serialVersionUID = 5379296394141371040L;

    public void addPorts(Set<PortEntity> ports) {
        for (PortEntity port : ports) {
            this.addPort(port);
        }
    }

    /**
     * Adds to this entity's owning set, which drives the join table, then registers this config on
     * the port so the in-memory graph matches. A port whose number is already present leaves the
     * set unchanged but is still linked back.
     */
    public void addPort(PortEntity port) {
        this.ports.add(port);
        port.addConnectorConfig(this);
    }

    /**
     * Runs before insert and update, so an HTTP or HTTPS config can exist in memory but throws
     * once a flush tries to write it.
     */
    @PrePersist
    @PreUpdate
    public void checkType() {
        if (this.type == ConnectorType.HTTP || this.type == ConnectorType.HTTPS) {
            throw new IllegalStateException("HTTP or HTTPs connectors cannot be stored in database");
        }
    }

    @Override
    public String toString() {
        // Prints only the group's name, because the group's toString prints its configs and would
        // otherwise recurse back here.
        return "ConnectorConfig{" +
                "id=" + id +
                ", createTime=" + getCreateTime() +
                ", ports=" + ports +
                ", enabled=" + enabled +
                ", type=" + type +
                ", connectorConfigGroup=" + (connectorConfigGroup == null ? null : connectorConfigGroup.getName()) +
                '}';
    }

    public static final String FIELD_ID = "id",
            FIELD_CREATE_TIME = "createTime",
            FIELD_ENABLED = "enabled",
            FIELD_TYPE = "type",
            FIELD_CONNECTOR_CONFIG_GROUP = "connectorConfigGroup",
            FIELD_PORTS = "ports";

    /**
     * Column width for the enum name stored as text; SSH (3) and TELNET (6) fit.
     */
    private static final int TYPE_LENGTH = 8;

    @Column(nullable = false)
    private Boolean enabled = false;

    @Column(nullable = false, length = TYPE_LENGTH)
    @Enumerated(EnumType.STRING)
    private ConnectorType type;

    /**
     * Required link; this side owns the foreign key column, so setting it is what ties the row to
     * a group.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "connector_config_group_id")
    private ConnectorConfigGroupEntity connectorConfigGroup;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(
            name = "connector_config_to_port",
            joinColumns = @JoinColumn(name = "connector_config_id"),
            inverseJoinColumns = @JoinColumn(name = "port_id")
    )
    private Set<PortEntity> ports = Sets.newHashSet();

    // getters and setters

    public Boolean getEnabled() {
        return enabled;
    }

    public ConnectorType getType() {
        return type;
    }

    public ConnectorConfigGroupEntity getConnectorConfigGroup() {
        return connectorConfigGroup;
    }

    public Set<PortEntity> getPorts() {
        return ports;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setType(ConnectorType type) {
        this.type = type;
    }

    public void setConnectorConfigGroup(ConnectorConfigGroupEntity connectorConfigGroup) {
        this.connectorConfigGroup = connectorConfigGroup;
    }

    /**
     * Replaces the set as given without linking the ports back to this config, unlike addPorts.
     */
    public void setPorts(Set<PortEntity> ports) {
        this.ports = ports;
    }
}
