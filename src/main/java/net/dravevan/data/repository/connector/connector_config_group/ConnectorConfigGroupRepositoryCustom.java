package net.dravevan.data.repository.connector.connector_config_group;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ConnectorConfigGroupRepositoryCustom {

  Optional<ConnectorConfigGroupEntity> findById(Long id);

  /**
   * Returns null, not an empty Optional, when no group has this tag.
   */
  ConnectorConfigGroupEntity findByTag(TagEntity tag);

  /**
   * Find ConnectorConfigGroupEntity
   *
   * @param name
   * @return Optional<ConnectorConfigGroupEntity>
   */
  Optional<ConnectorConfigGroupEntity> findByName(String name);

  /**
   * Returns null when no group carries the fixed default name.
   */
  ConnectorConfigGroupEntity findDefaultConnectorGroup();

  /**
   * Check if exists ConnectorConfigGroupEntity
   *
   * @param name
   * @return boolean
   */
  boolean existsByName(String name);

  /**
   * Check if exists ConnectorConfigGroupEntity
   *
   * @param name
   * @return boolean
   */
  boolean existsByTagName(String name);

  /**
   * Counts only the groups visible to the account, using the same rule as pageAll.
   */
  long count(SystemAccountEntity account);

  /**
   * A null or empty searchText gives the same result as the one-argument count.
   */
  long count(String searchText, SystemAccountEntity account);

  /**
   * Return a {@link Page} of {@link ConnectorConfigGroupEntity ConnectorConfigGroupEntity} posessing given {@link SystemAccountEntity SystemAccountEntity}
   *
   * @param pageable
   * @param account
   * @return the page
   */
  Page<ConnectorConfigGroupEntity> pageAll(@NonNull Pageable pageable, @NonNull SystemAccountEntity account);

  /**
   * Return a filtered {@link Page} of {@link ConnectorConfigGroupEntity ConnectorConfigGroupEntity} posessing given {@link SystemAccountEntity SystemAccountEntity}
   *
   * @param searchText
   * @param pageable
   * @param account
   * @return the page
   */
  Page<ConnectorConfigGroupEntity> pageAll(String searchText, @NonNull Pageable pageable, @NonNull SystemAccountEntity account);
}
