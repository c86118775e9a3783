/*
 * Querydsl queries for connector config groups: lookups by id, tag and name, existence checks, and
 * account-scoped counting and paging. Counting and paging share one query builder that keeps only
 * the groups the account may see, optionally narrowed by search text, so a page and its total use
 * the same filter. pageAll adds paging and a fixed set of sort keys, then passes the matching
 * count method to Spring Data.
 */
package net.dravevan.data.repository.connector.connector_config_group;

import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.account.QSystemAccountEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.connector.QConnectorConfigGroupEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.data.support.PageableExecutionUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ConnectorConfigGroupRepositoryDefaultImpl extends QuerydslRepositorySupport implements ConnectorConfigGroupRepositoryCustom {

  public ConnectorConfigGroupRepositoryDefaultImpl() {
    super(ConnectorConfigGroupEntity.class);
  }

  /**
   * Retrieve ConnectorConfigGroupEntity using id from repository
   *
   * @param id
   * @return Optional<ConnectorConfigGroupEntity>
   */
  @Override
  @Transactional(readOnly = true)
  public Optional<ConnectorConfigGroupEntity> findById(Long id) {
    // fetchFirst takes at most one row and yields null when none match, which Optional.ofNullable
    // turns into an empty result.
    return Optional.ofNullable(Objects.requireNonNull(getQuerydsl())
        .createQuery()
        .select(QConnectorConfigGroupEntity.connectorConfigGroupEntity)
        .from(QConnectorConfigGroupEntity.connectorConfigGroupEntity)
        .where(QConnectorConfigGroupEntity.connectorConfigGroupEntity.id.eq(id))
        .fetchFirst());
  }

  @Override
  @Transactional(readOnly = true)
  public ConnectorConfigGroupEntity findByTag(TagEntity tag) {
    // Returns null rather than an empty Optional when no group has this tag; fetchFirst takes one
    // row if several match.
    return Objects.requireNonNull(getQuerydsl())
        .createQuery()
        .select(QConnectorConfigGroupEntity.connectorConfigGroupEntity)
        .from(QConnectorConfigGroupEntity.connectorConfigGroupEntity)
        .where(QConnectorConfigGroupEntity.connectorConfigGroupEntity.tag.eq(tag))
        .fetchFirst();
  }

  /**
   * Find ConnectorConfigGroupEntity using name
   *
   * @param name
   * @return Optional<ConnectorConfigGroupEntity>
   */
  @Override
  @Transactional(readOnly = true)
  public Optional<ConnectorConfigGroupEntity> findByName(String name) {
    // If several groups share a name, the first returned row is used; no order is set on this
    // query.
    return Optional.ofNullable(Objects.requireNonNull(getQuerydsl())
        .createQuery()
        .select(QConnectorConfigGroupEntity.connectorConfigGroupEntity)
        .from(QConnectorConfigGroupEntity.connectorConfigGroupEntity)
        .where(QConnectorConfigGroupEntity.connectorConfigGroupEntity.name.eq(name))
        .fetchFirst());
  }

  @Override
  public ConnectorConfigGroupEntity findDefaultConnectorGroup() {
    // The default group is found by a fixed name, and the method returns null when no group
    // carries it.
    return Objects.requireNonNull(getQuerydsl())
        .createQuery()
        .select(QConnectorConfigGroupEntity.connectorConfigGroupEntity)
        .from(QConnectorConfigGroupEntity.connectorConfigGroupEntity)
        .where(QConnectorConfigGroupEntity.connectorConfigGroupEntity.name.eq("dravevan"))
        .fetchFirst();
  }

  /**
   * Check if ConnectorConfigGroupEntity exists in repository using name
   *
   * @param name
   * @return boolean
   */
  @Override
  @Transactional(readOnly = true)
  public boolean existsByName(String name) {
    // findByName is called directly, not through the Spring proxy, so it runs inside this method's
    // read-only transaction.
    var byName = findByName(name);

    if (byName.isPresent()) {
      return true;
    }

    return false;
  }

  @Override
  @Transactional(readOnly = true)
  public boolean existsByTagName(String name) {
    // The inner join to the tag means a group without a tag never matches this check.
    var connectorConfigGroup = Objects.requireNonNull(getQuerydsl())
        .createQuery()
        .select(QConnectorConfigGroupEntity.connectorConfigGroupEntity)
        .from(QConnectorConfigGroupEntity.connectorConfigGroupEntity)
        .join(QConnectorConfigGroupEntity.connectorConfigGroupEntity.tag, QTagEntity.tagEntity)
        .where(QConnectorConfigGroupEntity.connectorConfigGroupEntity.tag.name.eq(name))
        .fetchFirst();
    if (Objects.nonNull(connectorConfigGroup)) {
      return true;
    }
    return false;
  }

  @Override
  @Transactional(readOnly = true)
  public long count(SystemAccountEntity account) {
    // A null search text counts every group visible to the account; account must not be null,
    // since its id is read first.
    return query(account.getId(), null).fetchCount();
  }

  @Override
  @Transactional(readOnly = true)
  public long count(String searchText, SystemAccountEntity account) {
    return query(account.getId(), searchText).fetchCount();
  }

  @Override
  @Transactional(readOnly = true)
  public Page<ConnectorConfigGroupEntity> pageAll(@NonNull Pageable pageable, @NonNull SystemAccountEntity account) {
    var query = query(account.getId(), null);

    applySorting(pageable, query);

    // PageableExecutionUtils calls count only when it cannot infer the total; for example, a first
    // page of size 20 that returns 7 rows gives a total of 7 without a count query.
    return PageableExecutionUtils.getPage(query.fetch(), pageable, () -> count(account));
  }

  @Override
  @Transactional(readOnly = true)
  public Page<ConnectorConfigGroupEntity> pageAll(String searchText, @NonNull Pageable pageable, @NonNull SystemAccountEntity account) {
    var query = query(account.getId(), searchText);

    applySorting(pageable, query);

    return PageableExecutionUtils.getPage(query.fetch(), pageable, () -> count(searchText, account));
  }

  /**
   * Constructs a query which filters connectors by tag and given search text
   *
   * @param searchText
   * @param accountId
   * @return the query
   */
  private JPQLQuery<ConnectorConfigGroupEntity> query(Long accountId, String searchText) {
    var accountTag = QTagEntity.tagEntity;
    var account = QSystemAccountEntity.systemAccountEntity;
    var accountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;
    var connectorTag = QTagEntity.tagEntity;
    var connectorGroup = QConnectorConfigGroupEntity.connectorConfigGroupEntity;

    // Correlated subquery that is true when the account has no tag links at all; such an account
    // sees every tagged group.
    BooleanExpression accountIsNotTaggedExpression = Expressions.asBoolean(JPAExpressions.select(accountToTag.count())
        .from(accountToTag)
        .where(accountToTag.account.id.eq(accountId))
        .eq(0L));

    // True only when exactly one link row connects the account to the tag of the outer query's
    // group, correlated through connectorTag.id. For an account tagged A and B, a group tagged A
    // is visible and a group tagged C is not.
    BooleanExpression accountIsTaggedByConnectorTagExpression = Expressions.asBoolean(JPAExpressions.select(accountToTag.count())
        .from(accountToTag)
        .where(Expressions.allOf(
            accountToTag.account.id.eq(accountId),
            accountToTag.tag.id.eq(connectorTag.id))
        )
        .eq(1L));

    BooleanExpression whereExpression = Expressions.anyOf(
        accountIsNotTaggedExpression,
        accountIsTaggedByConnectorTagExpression);

    // isNotEmpty skips the text filter for null or an empty string, but a whitespace-only string
    // is still applied. Matching is a case-insensitive substring test on the group name, the
    // description or the tag name.
    if (StringUtils.isNotEmpty(searchText)) {
      whereExpression = whereExpression.and(
          Expressions.anyOf(
              connectorGroup.name.containsIgnoreCase(searchText),
              connectorGroup.description.containsIgnoreCase(searchText),
              connectorTag.name.containsIgnoreCase(searchText)));
    }

    // The inner join drops untagged groups from all counts and pages; connectorTag is the same
    // alias as QTagEntity.tagEntity, so sorting by tag name refers to this join.
    return Objects.requireNonNull(getQuerydsl())
        .createQuery()
        .select(QConnectorConfigGroupEntity.connectorConfigGroupEntity)
        .from(QConnectorConfigGroupEntity.connectorConfigGroupEntity)
        .join(QConnectorConfigGroupEntity.connectorConfigGroupEntity.tag, connectorTag)
        .where(whereExpression);
  }

  /**
   * Apply sorting from {@param pageable} to the {@param query}
   *
   * @param pageable
   * @param query
   */
  private void applySorting(@NonNull Pageable pageable, @NonNull JPQLQuery<ConnectorConfigGroupEntity> query) {
    // An unpaged request gets no offset or limit and returns every matching group.
    if (pageable.isPaged()) {
      query.offset(pageable.getOffset());
      query.limit(pageable.getPageSize());
    }
    // Orders are appended in the sequence given, so the first is the primary sort; properties
    // other than the three names below are ignored without error.
    for (var o : pageable.getSort()) {
      if (o.getProperty().equalsIgnoreCase("connectorConfigGroup.name")
          || o.getProperty().equalsIgnoreCase("description")
          || o.getProperty().equalsIgnoreCase("tagName")) {
        // description maps to the group description, tagName to the joined tag's name, and
        // connectorConfigGroup.name to the group name; for example, tagName DESC then description
        // ASC sorts by tag name descending, then by description.
        query.orderBy(new OrderSpecifier(
            o.isAscending() ? Order.ASC : Order.DESC,
            o.getProperty().equalsIgnoreCase("description")
                ? QConnectorConfigGroupEntity.connectorConfigGroupEntity.description
                : o.getProperty().equalsIgnoreCase("tagName")
                    ? QTagEntity.tagEntity.name
                    : QConnectorConfigGroupEntity.connectorConfigGroupEntity.name));
      }
    }
  }
}
