/*
 * Groups connector configs under a name, an optional description and an optional tag. When configs
 * are added through addConnector or addAll, it ensures that each type appears at most once. Before
 * an update, it requires SSH and TELNET configs to be present and forbids a tag on the reserved
 * name. getConnectorConfig and hasAllConnectorsDisabled read the eagerly loaded config set, whose
 * link is owned by ConnectorConfigEntity.connectorConfigGroup.
 */
package net.dravevan.data.schema.connector;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.hibernate.Hibernate;

import software.pritanor.core_api.shared.ConnectorType;

@Entity
@Table(name = "connector_config_group")
public class ConnectorConfigGroupEntity extends AbstractEntity {

    private static final long serialVersionUID = 7564194996122632992L;

    public static final String
            FIELD_ID = "id",
            FIELD_CREATE_TIME = "createTime",
            FIELD_NAME = "name",
            FIELD_DESCRIPTION = "description",
            FIELD_TAG = "tag",
            FIELD_CONNECTOR_CONFIGS = "connectorConfigs";

    public static final int NAME_MAX_LENGTH = 255;
    public static final int DESCRIPTION_MAX_LENGTH = 255;

    public static final String DEFAULT_NAME = "dravevan";

    //fields

    @Column(nullable = false)
    private String name;

    @Column
    private String description;

    /**
     * Optional; validate requires it to be null when the name is the reserved one.
     */
    @OneToOne
    private TagEntity tag;

    /**
     * Inverse side: the configs' connectorConfigGroup field decides the foreign key, so adding a
     * config here alone does not change the database.
     */
    @OneToMany(mappedBy = "connectorConfigGroup", fetch = FetchType.EAGER)
    private Set<ConnectorConfigEntity> connectorConfigs = new HashSet<>();

    /**
     * Rejects HTTP and HTTPS up front; otherwise it returns the config of that type, or null when
     * none exists. Because addConnector refuses duplicate types, configs added that way yield at
     * most one match.
     */
    public ConnectorConfigEntity getConnectorConfig(ConnectorType type) {
        if (type == ConnectorType.HTTP || type == ConnectorType.HTTPS) {
            throw new IllegalArgumentException("Connector type " + type + " not supported yet.");
        }

        return this.connectorConfigs.stream()
                .filter(c -> c.getType() == type)
                .findAny().orElse(null);
    }

    public boolean hasAllConnectorsDisabled() {
        // True when no config is enabled, including when the set is empty.
        return this.connectorConfigs.stream().noneMatch(ConnectorConfigEntity::getEnabled);
    }

    /**
     * Adds in iteration order and stops at the first invalid entry, leaving the earlier entries
     * added.
     */
    public void addAll(Collection<ConnectorConfigEntity> connectorConfigCollection) {
        connectorConfigCollection.forEach(this::addConnector);
    }

    public void addConnector(ConnectorConfigEntity connectorConfig) {
        // Validation runs before any change, so a rejected config leaves both the group and the
        // config untouched.
        this.validateConnector(connectorConfig);

        this.connectorConfigs.add(connectorConfig);
        // Sets the owning side so that the link is actually written when the config is saved.
        connectorConfig.setConnectorConfigGroup(this);
    }

    private void validateConnector(ConnectorConfigEntity connectorConfig) {
        ConnectorType type = connectorConfig.getType();

        if (ConnectorType.HTTP == type || ConnectorType.HTTPS == type) {
            throw new IllegalArgumentException("HTTP / HTTPs are not allowed to be stored yet.");
        }

        // Rejects a second config of a type already present; for example, adding SSH to a group
        // that holds SSH and TELNET throws.
        connectorConfigs.stream()
                .filter(c -> c.getType() == type)
                .findAny()
                .ifPresent(c -> {
                    throw new IllegalArgumentException(
                            String.format("This connector group already contains connector with type '%s'", type)
                    );
                });
    }

    /**
     * Runs before Hibernate flushes an update of this group.
     */
    @PreUpdate
    void validate() {
        // Counts only SSH and TELNET members, and other types are not counted. A group with SSH
        // and TELNET gives 2 and passes; one with only SSH gives 1 and throws.
        long convenientConnectorCount = this.connectorConfigs.stream()
                .filter(c -> c.getType() == ConnectorType.SSH || c.getType() == ConnectorType.TELNET)
                .count();

        if (convenientConnectorCount != 2) {
            throw new IllegalStateException("Connector group must have exactly 2 connectors." +
                    "One of SSH type and other one must be TELNET type.");
        }

        // dravevan reserved connector name
        if ("dravevan".equalsIgnoreCase(this.name) && Objects.nonNull(this.tag)) {
            // This name check ignores case, so "DRAVEVAN" with a tag is rejected too. isDefault, by
            // contrast, matches case exactly.
            throw new IllegalStateException(
                    String.format(
                            "Connector group with name '%s' is reserved for default/global config, therefore must not have Tag configured '%s'",
                            this.name, this.tag
                    )
            );
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ConnectorConfigGroup{");
        sb.append("name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        // Uninitialized proxies and collections are skipped, so printing does not trigger loading,
        // which would fail outside a session.
        if (Objects.nonNull(this.tag) && Hibernate.isInitialized(this.tag)) {
            sb.append(", tag=").append(tag.getName());
        }
        if (Objects.nonNull(this.connectorConfigs) && Hibernate.isInitialized(this.getConnectorConfigs())) {
            sb.append(", connectorConfigs=").append(connectorConfigs);
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Exact, case-sensitive match against DEFAULT_NAME.
     */
    public boolean isDefault() {
        return Objects.equals(DEFAULT_NAME, this.name);
    }

    //getters and setters

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public TagEntity getTag() {
        return tag;
    }

    public Set<ConnectorConfigEntity> getConnectorConfigs() {
        return connectorConfigs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTag(TagEntity tag) {
        this.tag = tag;
    }

    public void setConnectorConfigs(Set<ConnectorConfigEntity> connectorConfigs) {
        this.connectorConfigs = connectorConfigs;
    }

    public ConnectorConfigGroupEntity() {
    }

    /**
     * Takes the set as given, bypassing addConnector's checks and not setting each config's group.
     */
    public ConnectorConfigGroupEntity(String name, String description, TagEntity tag, Set<ConnectorConfigEntity> connectorConfigs) {
        this.name = name;
        this.description = description;
        this.tag = tag;
        this.connectorConfigs = connectorConfigs;
    }
}
