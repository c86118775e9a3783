/*
 * Spring Data repository for connector configs with read-only transactions by default, holding an
 * id lookup, a batch save and deletes keyed by the owning group.
 */
package net.dravevan.business.database.repository.connector;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.ConnectorConfigGroup;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface ConnectorConfigRepository extends BaseRepository<ConnectorConfig> {
    /**
     * Returns the entity rather than an Optional, so an unknown id gives null.
     */
    ConnectorConfig findById(Long id);
    Iterable<ConnectorConfig> save(Iterable<ConnectorConfig> connectorConfigList);
    void deleteAllByConnectorConfigGroup(ConnectorConfigGroup connectorConfigGroup);
    void deleteAllByConnectorConfigGroupIsIn(Iterable<ConnectorConfigGroup> connectorConfigGroupList);
    void deleteAll(Iterable<ConnectorConfig> connectorConfigList);
}
