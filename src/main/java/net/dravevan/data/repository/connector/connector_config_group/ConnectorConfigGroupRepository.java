/*
 * Spring Data repository for connector config groups, combining the base repository with the
 * custom lookup, existence, count and paging queries.
 */
package net.dravevan.data.repository.connector.connector_config_group;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface ConnectorConfigGroupRepository extends BaseRepository<ConnectorConfigGroupEntity>, ConnectorConfigGroupRepositoryCustom {
}
