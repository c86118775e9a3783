/*
 * Forwards every connector config group operation unchanged to a single implementation fixed at
 * construction. Unlike the connector config counterpart, it does not listen for database change
 * events, so the same implementation serves every database type. It adds no transactions or logic
 * of its own; transactional behaviour, null handling and results come entirely from the delegate.
 */
package net.dravevan.data.repository.connector.connector_config_group;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public class ConnectorConfigGroupRepositoryCustomImpl implements ConnectorConfigGroupRepositoryCustom {

  /**
   * Final and assigned only in the constructor, so it never changes after construction.
   */
  @NonNull
  private final ConnectorConfigGroupRepositoryCustom delegate;

  /**
   * Whatever implementation is passed here receives every call; nothing can replace it later.
   */
  public ConnectorConfigGroupRepositoryCustomImpl(@NonNull ConnectorConfigGroupRepositoryCustom connectorConfigGroupRepositoryDefaultImpl) {
    this.delegate = connectorConfigGroupRepositoryDefaultImpl;
  }

  @Override
  public Optional<ConnectorConfigGroupEntity> findById(Long id) {
    return delegate.findById(id);
  }

  @Override
  public ConnectorConfigGroupEntity findByTag(TagEntity tag) {
    return delegate.findByTag(tag);
  }

  @Override
  public Optional<ConnectorConfigGroupEntity> findByName(String name) {
    return delegate.findByName(name);
  }

  @Override
  public ConnectorConfigGroupEntity findDefaultConnectorGroup() {
    return delegate.findDefaultConnectorGroup();
  }

  @Override
  public boolean existsByName(String name) {
    return delegate.existsByName(name);
  }

  @Override
  public boolean existsByTagName(String name) {
    return delegate.existsByTagName(name);
  }

  @Override
  public long count(SystemAccountEntity account) {
    return delegate.count(account);
  }

  @Override
  public long count(String searchText, SystemAccountEntity account) {
    return delegate.count(searchText, account);
  }

  @Override
  public Page<ConnectorConfigGroupEntity> pageAll(@NonNull Pageable pageable, @NonNull SystemAccountEntity account) {
    return delegate.pageAll(pageable, account);
  }

  @Override
  public Page<ConnectorConfigGroupEntity> pageAll(String searchText, @NonNull Pageable pageable, @NonNull SystemAccountEntity account) {
    return delegate.pageAll(searchText, pageable, account);
  }
}
