/*
 * Querydsl-based connector config operations, used for PostgreSQL, MySQL and HSQL and as the base
 * of the MSSQL variant. Both deletes are JPQL bulk deletes: each runs as one statement that
 * neither loads the entities, nor applies entity cascades, nor updates entities already held in
 * the persistence context.
 */
package net.dravevan.data.repository.connector.connector_config;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.connector.QConnectorConfigEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ConnectorConfigRepositoryDefaultImpl extends QuerydslRepositorySupport implements ConnectorConfigRepositoryCustom {

  private static final Logger log = LoggerFactory.getLogger(ConnectorConfigRepositoryDefaultImpl.class);

  /**
   * Sole constructor. Creates a new {@link QuerydslRepositorySupport}
   */
  public ConnectorConfigRepositoryDefaultImpl() {
    super(ConnectorConfigEntity.class);
  }

  @Override
  @Transactional
  public long deleteAllByConnectorConfigGroupIdIn(@NonNull List<Identity> identities) {
    // Group ids are collected into a set, so duplicate identities become one parameter and null
    // ids are dropped; for example, ids [3, 3, null, 7] become {3, 7}.
    final var connectorConfigGroupIds = identities.stream()
        .map(Identity::getId)
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());

    // Returns the row count reported by the single delete statement.
    return delete(QConnectorConfigEntity.connectorConfigEntity)
        .where(QConnectorConfigEntity.connectorConfigEntity.connectorConfigGroup.id.in(connectorConfigGroupIds))
        .execute();
  }

  @Override
  @Transactional
  public void deleteAllByConnectorConfigGroup(ConnectorConfigGroupEntity connectorConfigGroup) {
    log.debug("[deleteAllByConnectorConfigGroup] connectorConfigGroup = '{}'", connectorConfigGroup);

    // connectorConfigGroup must not be null, because its id is read to build the condition; the
    // deleted count is only logged, not returned.
    var deletedConfigs = delete(QConnectorConfigEntity.connectorConfigEntity)
        .where(QConnectorConfigEntity.connectorConfigEntity.connectorConfigGroup.id.eq(connectorConfigGroup.getId()))
        .execute();

    log.debug("[deleteAllByConnectorConfigGroup] deleted = '{}'", deletedConfigs);
  }

  @Override
  @Transactional(readOnly = true)
  public ConnectorConfigEntity findById(Long id) {
    log.debug("[findById] id = '{}'", id);

    var connectorConfig = QConnectorConfigEntity.connectorConfigEntity;
    // getQuerydsl() stays null until Spring injects the entity manager, so requireNonNull fails at
    // once; fetchOne returns null when no config has this id.
    var result = Objects.requireNonNull(getQuerydsl())
        .createQuery()
        .select(connectorConfig)
        .from(connectorConfig)
        .where(connectorConfig.id.eq(id))
        .fetchOne();

    log.debug("[findBById] result = '{}'", result);

    return result;
  }
}
