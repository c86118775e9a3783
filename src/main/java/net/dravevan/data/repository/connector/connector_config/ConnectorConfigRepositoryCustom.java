/*
 * Declares the connector config operations that go beyond the base repository: bulk deletion by
 * group identities or by one group, and lookup by id.
 */
package net.dravevan.data.repository.connector.connector_config;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;

public interface ConnectorConfigRepositoryCustom {

  /**
   * Returns how many rows were deleted; the shown implementations skip identities whose id is
   * null.
   */
  long deleteAllByConnectorConfigGroupIdIn(@NonNull List<Identity> identities);

  /**
   * Deletes all the {@link ConnectorConfigEntity ConnectorConfigEntity} from given {@link ConnectorConfigGroupEntity ConnectorConfigGroupEntity}
   *
   * @param connectorConfigGroup
   */
  void deleteAllByConnectorConfigGroup(ConnectorConfigGroupEntity connectorConfigGroup);

  ConnectorConfigEntity findById(Long id);
}
