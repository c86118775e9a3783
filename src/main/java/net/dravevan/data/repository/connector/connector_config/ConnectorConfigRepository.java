/*
 * Spring Data repository for connector config entities, combining the base repository operations
 * with the custom deletes and id lookup declared in ConnectorConfigRepositoryCustom.
 */
package net.dravevan.data.repository.connector.connector_config;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface ConnectorConfigRepository extends BaseRepository<ConnectorConfigEntity>, ConnectorConfigRepositoryCustom {
}
