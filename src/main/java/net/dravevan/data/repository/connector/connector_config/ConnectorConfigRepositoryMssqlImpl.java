/*
 * MSSQL variant that splits the group-id delete into batches no larger than the configured
 * parameter limit and inherits the other operations. All batches share one transaction, so a
 * runtime exception in a later batch also rolls back the earlier ones.
 */
package net.dravevan.data.repository.connector.connector_config;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.DataProperties;
import net.dravevan.data.schema.connector.QConnectorConfigEntity;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@RequiredArgsConstructor
public class ConnectorConfigRepositoryMssqlImpl extends ConnectorConfigRepositoryDefaultImpl {

  @NonNull
  private final DataProperties dataProperties;

  @Override
  @Transactional
  public long deleteAllByConnectorConfigGroupIdIn(@NonNull List<Identity> identities) {
    // Batches are cut before null ids are dropped, so a batch may hold fewer ids than the limit;
    // 2500 identities with a limit of 1000 run three deletes, of 1000, 1000 and 500.
    var partitions = Lists.partition(identities, dataProperties.getMssqlMaxParameterCount());

    long deletedCount = 0;
    for (var partition : partitions) {
      var connectorConfigGroupIds = partition.stream()
          .map(Identity::getId)
          .filter(Objects::nonNull)
          .collect(Collectors.toSet());
      var deleted = delete(QConnectorConfigEntity.connectorConfigEntity)
          .where(QConnectorConfigEntity.connectorConfigEntity.connectorConfigGroup.id.in(connectorConfigGroupIds))
          .execute();

      deletedCount += deleted;
    }

    return deletedCount;
  }
}
