/*
 * Reads, counts, updates and deletes zone rows through Querydsl queries built on the JPA support
 * base class, together with related devices, tags, sync presets and account tag links. Most reads
 * look up by one key: id, uuid, name, number, core id, default flag or proxy type. The listing
 * methods combine optional filters, a free-text search, exclusions and paging. Account visibility
 * comes from two shared subqueries: an account without any tag link sees every zone, and any other
 * account sees only zones that carry one of its tags. Each list method shares its condition
 * builders with its count twin, so both apply the same conditions.
 */
package net.dravevan.data.repository.zone;

import com.google.common.collect.Sets;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.QueryModifiers;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.QueryDslUtils;
import net.dravevan.data.repository.RepositoryUtils;
import net.dravevan.data.schema.account.QSystemAccountEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.job.sync.preset.QSyncPreset;
import net.dravevan.data.schema.job.sync.preset.QSyncRule;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.QRemoteCoreDataEntity;
import net.dravevan.data.schema.zone.QZoneEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.other.logging.LogLevel;

/**
 * Every query starts from the base class's from, delete, update or getQuerydsl helpers, which
 * depend on the entity manager the container injects after construction.
 */
@Repository
public class ZoneRepositoryDefaultImpl extends QuerydslRepositorySupport implements ZoneRepositoryCustom {

  //<editor-fold defaultstate="collapsed" desc="[Fields & Init]">
  private static final Logger log = LoggerFactory.getLogger(ZoneRepositoryDefaultImpl.class);

  /**
   * Binds the support base to ZoneEntity, so from(), delete() and update() target that entity.
   */
  public ZoneRepositoryDefaultImpl() {
    super(ZoneEntity.class);
  }
  //</editor-fold>

  @Transactional(readOnly = true)
  @Override
  public Page<ZoneEntity> findByIdentityIn(@NonNull List<Identity> identities) {
    // RepositoryUtils.toInPredicate matches zones by the ids or uuids carried in the given
    // identities.
    JPQLQuery<ZoneEntity> query =
        from(QZoneEntity.zoneEntity)
            .where(
                RepositoryUtils.toInPredicate(
                    identities, QZoneEntity.zoneEntity.id, QZoneEntity.zoneEntity.uuid));

    // The default pageable's limit and offset are written into the query. getQuerydsl is nullable
    // until the entity manager is set, hence the non-null check.
    Objects.requireNonNull(getQuerydsl()).applyPagination(RepositoryUtils.getDefaultPageable(), query);

    // The page is built from the fetched list alone, so its total equals the number of rows
    // returned, not the count of all matches.
    return new PageImpl<>(query.fetch());
  }

  @Override
  public List<ZoneEntity> findAllByZoneIdentityAndFetchDevices(
      @NonNull List<Identity> zoneIdentities) {
    QZoneEntity zone = QZoneEntity.zoneEntity;
    QDeviceEntity device = QDeviceEntity.deviceEntity;

    // The left join keeps zones that have no devices. fetchJoin loads each zone's devices in the
    // same statement, so they can be read after the transaction ends.
    return from(zone)
        .leftJoin(zone.devices, device)
        .fetchJoin()
        .where(RepositoryUtils.toInPredicate(zoneIdentities, zone.id, zone.uuid))
        .fetch();
  }

  @Transactional(readOnly = true)
  @Override
  public Boolean existsByUuid(@NonNull String zoneUuid) {
    // True only when exactly one row has this uuid. Zero matches and several matches both give
    // false.
    return from(QZoneEntity.zoneEntity).where(QZoneEntity.zoneEntity.uuid.eq(zoneUuid)).fetchCount() == 1;
  }

  @Override
  public Boolean existsByNameAndNumber(@NonNull String zoneName, @NonNull String zoneNumber) {
    // Both name and number must match. As with the uuid check, the result is true only for exactly
    // one matching row.
    return from(QZoneEntity.zoneEntity)
            .where(QZoneEntity.zoneEntity.name.eq(zoneName).and(QZoneEntity.zoneEntity.number.eq(zoneNumber)))
            .fetchCount() == 1;
  }

  @Transactional
  @Override
  public void deleteZoneByUuid(@NonNull String uuid) {
    // A bulk JPQL delete runs without loading the entity. Entity-level cascades and lifecycle
    // callbacks are not applied, and instances already loaded stay in the persistence context.
    delete(QZoneEntity.zoneEntity).where(QZoneEntity.zoneEntity.uuid.eq(uuid)).execute();
  }

  @Transactional(readOnly = true)
  @Override
  public Set<ZoneEntity> findAll() {
    // Copying into a HashSet loses the row order and merges entities that are equal by their
    // equals method.
    return new HashSet<>(from(QZoneEntity.zoneEntity).fetch());
  }

  @Transactional(readOnly = true)
  @Override
  public Optional<ZoneEntity> findByUuid(String uuid) {
    // fetchFirst takes the first row if several share the uuid, and yields null, hence an empty
    // Optional, when none does.
    return Optional.ofNullable(
        from(QZoneEntity.zoneEntity).where(QZoneEntity.zoneEntity.uuid.eq(uuid)).fetchFirst());
  }

  @Transactional(readOnly = true)
  @Override
  public ZoneEntity findByName(@NonNull String name) {
    log.debug("[findByName] name = '{}'", name);

    QZoneEntity zone = QZoneEntity.zoneEntity;

    // fetchOne returns null when no zone has this name and throws a NonUniqueResultException when
    // several do.
    ZoneEntity result =
        Objects.requireNonNull(getQuerydsl())
            .createQuery()
            .select(zone)
            .from(zone)
            .where(zone.name.eq(name))
            .fetchOne();

    log.debug("[findByName] returning '{}'", result);

    return result;
  }

  @Transactional(readOnly = true)
  @Override
  public ZoneEntity findByNumber(@NonNull String number) {
    log.debug("[findByNumber] name = '{}'", number);

    QZoneEntity zone = QZoneEntity.zoneEntity;

    // Same rule as findByName: null for no match, an exception for more than one.
    ZoneEntity result =
        Objects.requireNonNull(getQuerydsl())
            .createQuery()
            .select(zone)
            .from(zone)
            .where(zone.number.eq(number))
            .fetchOne();

    log.debug("[findByNumber] returning '{}'", result);

    return result;
  }

  @Transactional(readOnly = true)
  @Override
  public Optional<ZoneEntity> findById(Long id) {
    // Plain lookup without joins. findOneById below also loads the zone's tags.
    return Optional.ofNullable(
        from(QZoneEntity.zoneEntity).where(QZoneEntity.zoneEntity.id.eq(id)).fetchFirst());
  }

  @Transactional(readOnly = true)
  @Override
  public Optional<ZoneEntity> findOneById(Long id) {
    // The left fetch join loads the zone's tags in the same query and still returns a zone that
    // has no tags.
    return Optional.ofNullable(
            from(QZoneEntity.zoneEntity)
                    .leftJoin(QZoneEntity.zoneEntity.tags, QTagEntity.tagEntity)
                    .fetchJoin()
                    .where(QZoneEntity.zoneEntity.id.eq(id))
                    .fetchOne());
  }

  @Transactional(readOnly = true)
  @Override
  public ZoneEntity findDefaultZone() {
    // When several zones are flagged default, the first row returned wins. With none, null is
    // returned.
    return from(QZoneEntity.zoneEntity)
          .where(QZoneEntity.zoneEntity.isDefault.isTrue())
          .fetchFirst();
  }

  @Transactional(readOnly = true)
  @Override
  public Set<ZoneEntity> findAllByProxyType(ProxyType proxyType) {
      List<ZoneEntity> zones =
              from(QZoneEntity.zoneEntity)
                      .where(QZoneEntity.zoneEntity.proxyType.eq(proxyType))
                      .fetch();

      return new HashSet<>(zones);
  }

  @Transactional(readOnly = true)
  @Override
  public ZoneEntity findByRemoteCoreData_CoreId(String coreId) {
      // Because of the inner join, zones without remote core data never match. fetchFirst returns
      // the first of several matches, or null.
      return from(QZoneEntity.zoneEntity)
              .join(QZoneEntity.zoneEntity.remoteCoreData, QRemoteCoreDataEntity.remoteCoreDataEntity)
              .where(QZoneEntity.zoneEntity.remoteCoreData.coreId.eq(coreId))
              .fetchFirst();
  }

  @Transactional
  @Override
  public void disableDebugModeAndDeviceOutputLogging() {
    QZoneEntity zone = QZoneEntity.zoneEntity;

    // There is no where clause, so one bulk statement resets every zone to INFO level with device
    // output collection off. It does not touch entities already loaded.
    update(zone)
            .set(zone.logLevel, LogLevel.INFO)
            .set(zone.collectDeviceOutput, false)
            .execute();
  }

  @Transactional
  @Override
  public Set<Long> getSyncPresetsAffectedByZoneDeletion(@NonNull Long zoneId) {
    log.debug("[getSyncPresetsAffectedByZoneDeletion] zoneId = '{}'", zoneId);

    // The preset ids are read first because the delete below removes the very rules the any()
    // condition looks for. In the other order the result would always be empty.
    List<Long> syncPresetIds =
        Objects.requireNonNull(getQuerydsl())
            .createQuery()
            .select(QSyncPreset.syncPreset.id)
            .from(QSyncPreset.syncPreset)
            .where(QSyncPreset.syncPreset.syncRules.any().toZone.id.eq(zoneId))
            .fetch();

    // The delete runs only when at least one preset was found, and it removes every sync rule
    // whose target is this zone. This is why the method uses a writable transaction.
    if (!syncPresetIds.isEmpty()) {
      delete(QSyncRule.syncRule).where(QSyncRule.syncRule.toZone.id.eq(zoneId)).execute();
    }

    return Sets.newHashSet(syncPresetIds);
  }

  @Transactional(readOnly = true)
  @Override
  public Set<Long> getAccessibleZones(@NonNull Long accountId) {
    log.debug("[getAccessibleZones] accountId = '{}'", accountId);

    QZoneEntity zone = QZoneEntity.zoneEntity;

    // accountNotTagged does not depend on the zone row, so it holds for all zones or for none.
    // When it is false, only zones from the shared-tag subquery pass. Example: an account linked
    // to tag T gets the ids of zones tagged T, and an account with no links gets every zone id.
    return new HashSet<>(
        Objects.requireNonNull(getQuerydsl())
            .createQuery()
            .select(zone.id)
            .from(zone)
            .where(Expressions.anyOf(accountNotTagged(accountId), zone.in(zonesTaggedBySameTagsAsAccount(accountId))))
            .fetch());
  }

  @Transactional(readOnly = true)
  @Override
  public Optional<ZoneEntity> findByIdentity(@NonNull Identity identity) {
    log.debug("[findByIdentity] identity = '{}'", identity);

    QZoneEntity zone = QZoneEntity.zoneEntity;

    ZoneEntity zoneToReturn = null;

    // The id wins when both keys are set. With neither set, no query runs and an empty Optional is
    // returned.
    if (identity.getId() != null) {
      zoneToReturn =
          Objects.requireNonNull(getQuerydsl())
              .createQuery()
              .select(zone)
              .from(zone)
              .where(zone.id.eq(identity.getId()))
              .fetchOne();
    } else if (identity.getUuid() != null) {
      zoneToReturn =
          Objects.requireNonNull(getQuerydsl())
              .createQuery()
              .select(zone)
              .from(zone)
              .where(zone.uuid.eq(identity.getUuid()))
              .fetchOne();
    }

    log.debug("[findByIdentity] returning = '{}'", zoneToReturn);

    return Optional.ofNullable(zoneToReturn);
  }

  @Transactional(readOnly = true)
  @Override
  public List<ZoneEntity> getZonesByFilters(
      @Nullable List<String> names,
      @Nullable List<String> numbers,
      @Nullable List<String> descriptions,
      @Nullable Boolean isDefault,
      @Nullable List<String> proxyTypes,
      @Nullable Pageable pageable) {
    log.debug(
        "[getZonesByFilters] names = '{}', numbers = '{}', descriptions = '{}', isDefault = '{}', proxyTypes = '{}', pageable = '{}'",
        names,
        numbers,
        descriptions,
        isDefault,
        proxyTypes,
        pageable);

    QZoneEntity zone = QZoneEntity.zoneEntity;

    // Results are ordered by id, so pages stay stable between calls. Without a pageable,
    // QueryModifiers.EMPTY applies no limit or offset. Example: zero-based page 2 of size 20 gives
    // limit 20 and offset 40.
    List<ZoneEntity> result =
        Objects.requireNonNull(getQuerydsl())
            .createQuery()
            .select(zone)
            .from(zone)
            .where(createZoneQueryCondition(names, numbers, descriptions, isDefault, proxyTypes))
            .restrict(pageable == null
                ? QueryModifiers.EMPTY
                : new QueryModifiers((long) pageable.getPageSize(), pageable.getOffset()))
            .orderBy(zone.id.asc())
            .fetch();

    log.debug("[getZonesByFilters] returning = '{}'", result);

    return result;
  }

  @Transactional(readOnly = true)
  @Override
  public long getZonesCountByFilters(
      @Nullable List<String> names,
      @Nullable List<String> numbers,
      @Nullable List<String> descriptions,
      @Nullable Boolean isDefault,
      @Nullable List<String> proxyTypes) {
    log.debug(
        "[getZonesCountByFilters] names = '{}', numbers = '{}', descriptions = '{}', isDefault = '{}', proxyTypes = '{}', pageable = '{}'",
        names,
        numbers,
        descriptions,
        isDefault,
        proxyTypes);

    QZoneEntity zone = QZoneEntity.zoneEntity;

    // Uses the same condition builder as getZonesByFilters, so the count matches the rows that
    // listing would return without paging.
    long count =
        Objects.requireNonNull(getQuerydsl())
            .createQuery()
            .select(zone)
            .from(zone)
            .where(createZoneQueryCondition(names, numbers, descriptions, isDefault, proxyTypes))
            .fetchCount();

    log.debug("[getZonesCountByFilters] returning = '{}'", count);

    return count;
  }

  @Transactional(readOnly = true)
  @Override
  public long fetchDevicesCountForZone(@NonNull Long zoneId) {
    log.debug("[fetchDevicesCountForZone] zoneId = '{}'", zoneId);

    QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
    QZoneEntity qZone = QZoneEntity.zoneEntity;

    // The join condition sits in on(), so only devices whose zone has this id are counted. A zone
    // id that matches nothing gives 0.
    return Objects.requireNonNull(getQuerydsl())
        .createQuery()
        .from(qDevice)
        .innerJoin(qDevice.zone, qZone)
        .on(qZone.id.eq(zoneId))
        .fetchCount();
  }

  @Transactional(readOnly = true)
  @Override
  public long fetchTagsCountForZone(@NonNull Long zoneId) {
    log.debug("[fetchTagsCountForZone] zoneId = '{}'", zoneId);

    QTagEntity qTag = QTagEntity.tagEntity;
    QZoneEntity qZone = QZoneEntity.zoneEntity;

    // Counts the tag rows linked to the zone through the tags' zones association.
    return Objects.requireNonNull(getQuerydsl())
        .createQuery()
        .from(qTag)
        .innerJoin(qTag.zones, qZone)
        .on(qZone.id.eq(zoneId))
        .fetchCount();
  }

  @Transactional(readOnly = true)
  @Override
  public boolean hasAccessToDefaultZone(@NonNull Long accountId) {
    log.debug("[hasAccessToDefaultZone] accountId = '{}'", accountId);

    // True only when exactly one zone is both visible to the account and flagged default. No
    // visible default zone, or several, gives false.
    return Objects.requireNonNull(getQuerydsl())
            .createQuery()
            .from( QZoneEntity.zoneEntity)
            .where(zoneSecurityExpression(QZoneEntity.zoneEntity, accountId)
                    .and(QZoneEntity.zoneEntity.isDefault.eq(true)))
            .fetchCount() == 1;
  }

  @Transactional(readOnly = true)
  @Override
  public List<ZoneEntity> getZones(
          @Nullable SystemAccountEntity account,
          Optional<String> search,
          Optional<Pageable> pageable,
          boolean includeTagsCount,
          boolean includeDevicesCount,
          Collection<ZoneEntity> excludeZones) {
    var zone = QZoneEntity.zoneEntity;

    var query = Objects.requireNonNull(getQuerydsl()).createQuery().select(zone).from(zone);

    // Each excluded zone adds its own id inequality, and Querydsl joins repeated where calls with
    // AND. An empty collection adds nothing.
    for (ZoneEntity excludeZone:excludeZones) {
      query.where(zone.id.ne(excludeZone.getId()));
    }

    // search is an Optional that may itself be null. A null or an empty Optional both skip the
    // search filter.
    if (Objects.nonNull(search)) {
      search.ifPresent(presentSearch -> query.where(buildZoneSearchPredicate(presentSearch)));
    }

    // A null account means no visibility filter, so every zone is eligible.
    if (Objects.nonNull(account)) {
      query.where(zoneSecurityExpression(zone, account.getId()));
    }

    // Any non-null Optional takes this branch, even an empty one. Only a present pageable sets the
    // limit, the offset and the sort converted by QueryDslUtils. fetchResults also runs a count
    // query, whose total is not used here.
    if (Objects.nonNull(pageable)) {
      pageable.ifPresent(
              presentPageable -> {
                query.limit(presentPageable.getPageSize());
                query.offset(presentPageable.getOffset());
                query.orderBy(QueryDslUtils.convert(zone, presentPageable).toArray(new OrderSpecifier[0]));
              });

      return query.fetchResults().getResults();
    } else {
      return query.fetch();
    }
  }

  @Transactional(readOnly = true)
  @Override
  public long countZones(
          @Nullable SystemAccountEntity account,
          Optional<String> search,
          Optional<Pageable> pageable,
          boolean includeTagsCount,
          boolean includeDevicesCount,
          Collection<ZoneEntity> excludeZones) {
    var zone = QZoneEntity.zoneEntity;

    var query = Objects.requireNonNull(getQuerydsl()).createQuery().select(zone).from(zone);

    // Applies the same exclusion, search and visibility conditions as getZones, so the count
    // agrees with that listing.
    for (ZoneEntity excludeZone:excludeZones) {
      query.where(zone.id.ne(excludeZone.getId()));
    }

    if (Objects.nonNull(search)) {
      search.ifPresent(presentSearch -> query.where(buildZoneSearchPredicate(presentSearch)));
    }

    if (Objects.nonNull(account)) {
      query.where(zoneSecurityExpression(zone, account.getId()));
    }

    return query.fetchCount();
  }

  @Transactional(readOnly = true)
  @Override
  public ZoneEntity fetchZoneForDeviceComponent(Long id) {
      QZoneEntity qZone = QZoneEntity.zoneEntity;

      Predicate whereClause;

      // A null id selects the default zone instead of a particular zone.
      if (id == null) {
          log.debug("Fetching default zone");

          whereClause = qZone.isDefault.isTrue();
      } else {
          log.debug("Fetching zone with id '{}'", id);

          whereClause = qZone.id.eq(id);
      }

      // Projections.bean creates a ZoneEntity and fills only id, uuid and number through its
      // setters, leaving all other fields at their defaults. The result is not a managed entity.
      // fetchOne throws if more than one zone matches, for example two default zones.
      return Objects.requireNonNull(getQuerydsl())
              .createQuery()
              .select(Projections.bean(
                      ZoneEntity.class,
                      qZone.id,
                      qZone.uuid,
                      qZone.number))
              .from(qZone)
              .where(whereClause)
              .fetchOne();
  }

  //<editor-fold defaultstate="collapsed" desc="[Utility methods]">
  private BooleanExpression accountNotTagged(Long accountId) {
    // Counts the account's tag links and compares the count with zero, giving a condition that
    // holds only when the account has no tags at all.
    QSystemAccountToTagEntity sat = QSystemAccountToTagEntity.systemAccountToTagEntity;

    return JPAExpressions.select(sat.count())
        .from(sat)
        .where(sat.account.id.eq(accountId))
        .eq(0L);
  }

  /**
   * Selects each zone that shares at least one tag with the account, following zone, then tag,
   * then account link, then account. A zone sharing several tags appears more than once, which an
   * IN check tolerates.
   */
  private JPQLQuery<ZoneEntity> zonesTaggedBySameTagsAsAccount(Long accountId) {
    QTagEntity tag = QTagEntity.tagEntity;
    QZoneEntity zone = QZoneEntity.zoneEntity;
    QSystemAccountEntity systemAccount = QSystemAccountEntity.systemAccountEntity;
    QSystemAccountToTagEntity accountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;

    return JPAExpressions.selectFrom(zone)
        .innerJoin(zone.tags, tag)
        .innerJoin(tag.accounts, accountToTag)
        .innerJoin(accountToTag.account, systemAccount)
        .where(systemAccount.id.eq(accountId));
  }

  /**
   * Each non-null text list becomes an OR of case-insensitive contains checks on one column, and
   * the groups are joined with AND. A null argument adds no condition. Example: names
   * ["north","east"] with isDefault true keeps default zones whose name contains "north" or
   * "east", ignoring case.
   */
  private BooleanBuilder createZoneQueryCondition(
      @Nullable List<String> names,
      @Nullable List<String> numbers,
      @Nullable List<String> descriptions,
      @Nullable Boolean isDefault,
      @Nullable List<String> proxyTypes) {

    QZoneEntity zone = QZoneEntity.zoneEntity;
    BooleanBuilder conditionBuilder = new BooleanBuilder();

    if (Objects.nonNull(names)) {
      BooleanBuilder nameBuilder = new BooleanBuilder();

      names.stream().map(zone.name::containsIgnoreCase).forEach(nameBuilder::or);

      conditionBuilder.and(nameBuilder);
    }

    if (Objects.nonNull(numbers)) {
      BooleanBuilder numberBuilder = new BooleanBuilder();

      numbers.stream().map(zone.number::containsIgnoreCase).forEach(numberBuilder::or);

      conditionBuilder.and(numberBuilder);
    }

    if (Objects.nonNull(descriptions)) {
      BooleanBuilder descriptionsBuilder = new BooleanBuilder();

      descriptions.stream().map(zone.description::containsIgnoreCase).forEach(descriptionsBuilder::or);

      conditionBuilder.and(descriptionsBuilder);
    }

    if (Objects.nonNull(isDefault)) {
      conditionBuilder.and(zone.isDefault.eq(isDefault));
    }

    if (Objects.nonNull(proxyTypes)) {
      // The set is sized for every enum constant and shared by all texts, so matches from
      // different texts add up without duplicates. Example: texts ["a","b"] collect every proxy
      // type whose caption contains "a" or "b", ignoring case.
      final Set<ProxyType> finalProxyTypes = Sets.newHashSetWithExpectedSize(ProxyType.values().length);
      for (String searchText:proxyTypes) {
        Arrays.stream(ProxyType.values())
                .filter(t -> StringUtils.containsIgnoreCase(t.getCaption(), searchText))
                .collect(Collectors.toCollection(() -> finalProxyTypes));
      }

      // When texts are given but no caption contains any of them, the empty IN lets no zone pass.
      if (!proxyTypes.isEmpty()) {
        conditionBuilder.and(zone.proxyType.in(finalProxyTypes));
      }
    }

    return conditionBuilder;
  }

  /**
   * Wraps the visibility rule of getAccessibleZones in a subquery. The resulting condition keeps a
   * zone only when it is among the zones the account may see.
   */
  BooleanExpression zoneSecurityExpression(@NonNull QZoneEntity zone, @NonNull Long accountId) {
    return zone.in(
            JPAExpressions.selectFrom(QZoneEntity.zoneEntity)
                    .where(Expressions
                            .anyOf(accountNotTagged(accountId), zone.in(zonesTaggedBySameTagsAsAccount(accountId)))));
  }

  /**
   * Matches the text against name, number and description. It also compares the text with each
   * proxy type's toString, whereas the filter builder compares captions. A zone passes if any one
   * of these matches.
   */
  protected Predicate buildZoneSearchPredicate(String searchText) {
    BooleanBuilder booleanBuilder = new BooleanBuilder();
    if (!StringUtils.isEmpty(searchText)) {

      booleanBuilder.or(QZoneEntity.zoneEntity.name.containsIgnoreCase(searchText));
      booleanBuilder.or(QZoneEntity.zoneEntity.number.containsIgnoreCase(searchText));
      booleanBuilder.or(QZoneEntity.zoneEntity.description.containsIgnoreCase(searchText));
      booleanBuilder.or(
              QZoneEntity.zoneEntity.proxyType.in(
                      Arrays.stream(ProxyType.values())
                              .filter(
                                      proxyType -> StringUtils.containsIgnoreCase(proxyType.toString(), searchText))
                              .collect(Collectors.toList())));
    }

    // For null or empty text nothing was added, so getValue() yields null, and Querydsl's where()
    // skips a null predicate.
    return booleanBuilder.getValue();
  }
  //</editor-fold>
}
