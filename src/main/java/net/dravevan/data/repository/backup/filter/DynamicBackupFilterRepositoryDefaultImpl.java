/*
 * Querydsl-backed custom repository for dynamic backup filter entities. It deletes filters
 * together with their device-type and tag link rows, and pages filters by filter id, by tag, or by
 * filter type and device type. It also builds searchable, optionally paged queries scoped either
 * to one device or to the tags of one account. Public methods turn identities into ids, delegate
 * to private or protected query builders, then page through getQuerydsl().applyPagination or the
 * private addPageable. For account listings the account's tag ids are fetched once per call and
 * decide between a restricted and an unrestricted query.
 */
package net.dravevan.data.repository.backup.filter;

import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.QueryDslUtils;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.BackupFilterConditionType;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;
import net.dravevan.data.schema.backup.filter.QDynamicBackupFilterEntity;
import net.dravevan.data.schema.backup.filter.QDynamicBackupFilterToDeviceTypeEntity;
import net.dravevan.data.schema.backup.filter.QDynamicBackupFilterToTagEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.tag.QTagEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.data.support.PageableExecutionUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.DeviceType;

import static com.querydsl.core.types.dsl.Expressions.allOf;
import static com.querydsl.core.types.dsl.Expressions.anyOf;

/**
 * Holds no fields of its own. Each query starts from the static Querydsl Q-type instances, so the
 * methods share no state beyond the entity manager held by QuerydslRepositorySupport.
 */
@Repository
@Slf4j
public class DynamicBackupFilterRepositoryDefaultImpl extends QuerydslRepositorySupport implements DynamicBackupFilterRepositoryCustom {

    /**
     * Binds the support class to DynamicBackupFilterEntity, which is the entity type that from()
     * projects in findAllByTagIdAndFilterTypeQuery.
     */
    public DynamicBackupFilterRepositoryDefaultImpl() {
        super(DynamicBackupFilterEntity.class);
    }

    @Override
    @Transactional
    public Long deleteAllByIdentityIn(@NonNull List<Identity> backupFilterIdentities) {
        // An empty list returns 0 at once, so no delete statement runs with an empty IN list.
        if (backupFilterIdentities.isEmpty()) {
            return 0L;
        }

        // Identities without an id are dropped here, so the returned count covers only identities
        // that carry an id.
        List<Long> backupFilterIds = getIds(backupFilterIdentities);
        // Returns the number of filter rows deleted; link rows removed on the way are not counted.
        return deleteBackupFilterByIdsQuery(backupFilterIds);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<DynamicBackupFilterEntity> findAllByIdentityIn(@NonNull List<Identity> backupFilterIdentities,
                                                               @NonNull Pageable pageable) {
        // Returns an empty page with total 0 without touching the database.
        if (backupFilterIdentities.isEmpty()) {
            return PageableExecutionUtils.getPage(new ArrayList<>(), pageable, () -> 0L);
        }

        List<Long> backupFilterIds = getIds(backupFilterIdentities);

        JPQLQuery<DynamicBackupFilterEntity> query = findAllByFilterIdsQuery(backupFilterIds);
        // applyPagination adds offset, limit and the Pageable's sort to the query in place, so
        // fetch returns just the requested page.
        getQuerydsl().applyPagination(pageable, query);

        // PageableExecutionUtils runs fetchCount only when the total cannot be inferred from the
        // page. With offset 0, page size 20 and 7 rows fetched, the total is 7 and no count query
        // runs.
        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<DynamicBackupFilterEntity> findAllByTagIdentityIn(@NonNull List<Identity> tagIdentities,
                                                                  @NonNull Pageable pageable) {
        if (tagIdentities.isEmpty()) {
            return PageableExecutionUtils.getPage(new ArrayList<>(), pageable, () -> 0L);
        }

        // The tag query relies on this list being non-empty, which the check above guarantees as
        // long as an identity carries an id.
        List<Long> tagIds = getIds(tagIdentities);

        JPQLQuery<DynamicBackupFilterEntity> query = findAllByTagIdsQuery(tagIds);
        getQuerydsl().applyPagination(pageable, query);

        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<DynamicBackupFilterEntity> findAllByTagIdentityInAndFilterType(@NonNull BackupFilterType filterType,
                                                                               @NonNull List<Identity> tagIdentities,
                                                                               @NonNull Pageable pageable) {
        if (tagIdentities.isEmpty()) {
            return PageableExecutionUtils.getPage(new ArrayList<>(), pageable, () -> 0L);
        }

        List<Long> tagIds = getIds(tagIdentities);

        // Resolves the matching filter ids in a separate query first, then pages over the filters
        // built from them.
        JPQLQuery<DynamicBackupFilterEntity> query = findAllByTagIdAndFilterTypeQuery(filterType, tagIds);
        getQuerydsl().applyPagination(pageable, query);

        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<DynamicBackupFilterEntity> findAllByFilterAndDeviceType(@NonNull BackupFilterType filterType,
                                                                        @NonNull DeviceType deviceType,
                                                                        @NonNull Pageable pageable) {
        QDynamicBackupFilterEntity backupFilter = QDynamicBackupFilterEntity.dynamicBackupFilterEntity;

        // Link rows map a filter id to a device type stored as text, which is why the match below
        // compares against the enum name rather than the enum itself.
        QDynamicBackupFilterToDeviceTypeEntity qBackupFilterToDeviceTypeEntity = QDynamicBackupFilterToDeviceTypeEntity.dynamicBackupFilterToDeviceTypeEntity;

        // A filter qualifies when a link row names the device type ignoring case, its type equals
        // filterType, and it applies to DEVICE_TYPE or VENDOR. Filters applied to TAG are left out
        // even when they are linked to the device type.
        JPQLQuery<DynamicBackupFilterEntity> query = getQuerydsl().createQuery()
                .select(backupFilter)
                .from(backupFilter)
                .where(
                        backupFilter.id.in(
                                JPAExpressions.select(qBackupFilterToDeviceTypeEntity.backupFilterId)
                                        .from(qBackupFilterToDeviceTypeEntity)
                                        .where(
                                                qBackupFilterToDeviceTypeEntity.deviceType.likeIgnoreCase(deviceType.name())
                                        )
                        ).and(backupFilter.type.eq(filterType))
                        .and(anyOf(backupFilter.appliedToType.eq(BackupFilterAppliedType.DEVICE_TYPE), backupFilter.appliedToType.eq(BackupFilterAppliedType.VENDOR)))
                );

        getQuerydsl().applyPagination(pageable, query);
        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    @Override
    @Transactional
    public Long untag(@NonNull Identity tagIdentity) {
        // Deletes only the filter-to-tag link rows for this tag; the filters themselves remain.
        // The result is the number of link rows removed.
        return delete(QDynamicBackupFilterToTagEntity.dynamicBackupFilterToTagEntity)
                .where(QDynamicBackupFilterToTagEntity.dynamicBackupFilterToTagEntity.tagId.eq(tagIdentity.getId()))
                .execute();
    }

    @Override
    @Transactional(readOnly = true)
    public DynamicBackupFilterEntity findById(@NonNull Long id) {
        QDynamicBackupFilterEntity backupFilter = QDynamicBackupFilterEntity.dynamicBackupFilterEntity;
        // fetchFirst limits the result to one row and yields null when no filter has this id.
        return getQuerydsl().createQuery()
                .select(backupFilter)
                .from(backupFilter)
                .where(
                        backupFilter.id.eq(id)
                )
                .fetchFirst();
    }

    @Override
    @Transactional(readOnly = true)
    public Set<DynamicBackupFilterEntity> findAll() {
        log.debug("[findAll] without param");
        // Copies the fetched list into a raw HashSet, so entities that are equal by their equals
        // method appear once.
        return new HashSet(getQuerydsl().createQuery().select(QDynamicBackupFilterEntity.dynamicBackupFilterEntity)
                .from(QDynamicBackupFilterEntity.dynamicBackupFilterEntity).fetch());
    }

    @Transactional(readOnly = true)
    @Override
    public Set<DeviceDynamicBackupFilterDto> getDeviceDynamicBackupFilters(Optional<String> searchText, @NonNull Long deviceId,
                                                                           Optional<Pageable> pageable, @NonNull BackupFilterType backupFilterType) {
        // buildQuery returns null for an unknown device id, which leads to the empty set below.
        JPQLQuery<DynamicBackupFilterEntity> query = buildQuery(searchText, deviceId, pageable, backupFilterType);

        if (query != null) {
            return DynamicBackupFilterToDtoConverter.convertDomainToDeviceDynamicBackupFilterDto(query.fetch());
        }

        return Collections.emptySet();
    }

    @Override
    @Transactional(readOnly = true)
    public long countDeviceDynamicBackupFilters(Optional<String> searchText, @NonNull Long deviceId, Optional<Pageable> pageable,
                                                @NonNull BackupFilterType backupFilterType) {
        // fetchCount counts every matching row and ignores the offset and limit that addPageable
        // set on the query.
        JPQLQuery<DynamicBackupFilterEntity> query = buildQuery(searchText, deviceId, pageable, backupFilterType);

        return query != null ? query.fetchCount() : 0;
    }

    @Override
    @Transactional(readOnly = true)
    public Set<DynamicBackupFilterDto> getBackupFilters(Optional<String> searchText, @NonNull Long accountId,
                                                        Optional<Pageable> pageable, @NonNull BackupFilterType backupFilterType) {
        // The account's tag ids are read once and drive both the query choice and the DTO
        // conversion below.
        List<Long> accountTags = getAccountTags(accountId);

        // This overload never returns null, so fetch is called directly.
        List<DynamicBackupFilterEntity> dynamicBackupFilters = buildQuery(searchText, pageable, backupFilterType, accountTags)
                .fetch();

        Set<DeviceType> allAccessibleDeviceTypes = getAllAccessibleDeviceTypes(accountId);
        return DynamicBackupFilterToDtoConverter.convertDomainToDynamicBackupFilterDto(dynamicBackupFilters, allAccessibleDeviceTypes, accountTags);
    }

    @Override
    @Transactional(readOnly = true)
    public DynamicBackupFilterCountDto countBackupFilters(Optional<String> searchText, @NonNull Long accountId,
                                                          Optional<Pageable> pageable, @NonNull BackupFilterType backupFilterType) {
        List<Long> accountTags = getAccountTags(accountId);

        JPQLQuery<DynamicBackupFilterEntity> query = buildQuery(searchText, pageable, backupFilterType, accountTags);
        // An empty tag list selects the unrestricted query, so originalCount covers all filters of
        // the type that match the search. Example: 10 filters, 3 of them TAG filters with only 1
        // using an account tag, give an originalCount of 10 and a restrictedCount of 8. For an
        // account without tags both counts are equal.
        JPQLQuery<DynamicBackupFilterEntity> originalCountQuery = buildQuery(searchText, pageable, backupFilterType, Collections.emptyList());

        return DynamicBackupFilterCountDto.builder()
                .originalCount(originalCountQuery.fetchCount())
                .restrictedCount(query.fetchCount())
                .build();
    }

    private JPQLQuery<DynamicBackupFilterEntity> buildQuery(Optional<String> searchText, @NonNull Long deviceId,
                                                            Optional<Pageable> pageable, @NonNull BackupFilterType backupFilterType) {
        QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        // Loads the device so that its type and tags can be inlined into the filter query below.
        DeviceEntity device = getQuerydsl().createQuery().select(qDevice)
                .from(qDevice)
                .where(qDevice.id.eq(deviceId))
                .fetchOne();

        // Null tells both callers that the device is missing; they answer with an empty set or a
        // count of 0.
        if (device == null) {
            log.warn("Device with id '{}' not found", deviceId);
            return null;
        }

        QDynamicBackupFilterEntity backupFilter = QDynamicBackupFilterEntity.dynamicBackupFilterEntity;

        // A filter matches when its device types contain the device's type or one of its tags is
        // among the device's tags, and its type equals backupFilterType. The search expression is
        // ANDed on top; an empty BooleanBuilder has no value, so Querydsl adds no condition for
        // it.
        JPQLQuery<DynamicBackupFilterEntity> query = getQuerydsl()
                .createQuery()
                .select(backupFilter)
                .from(backupFilter)
                .where(allOf(anyOf(
                        backupFilter.deviceTypes.any().eq(device.getType()),
                        backupFilter.tags.any().in(device.retrieveAllTags()))
                        , backupFilter.type.eq(backupFilterType)))
                .where(buildDeviceSearchExpression(searchText));

        // Paging is applied only when a Pageable is given; otherwise every matching filter is
        // fetched.
        pageable.ifPresent(pageableValue -> this.addPageable(pageableValue, query));
        return query;
    }

    private JPQLQuery<DynamicBackupFilterEntity> buildQuery(Optional<String> searchText, Optional<Pageable> pageable,
                                                            @NonNull BackupFilterType backupFilterType, List<Long> accountTags) {
        // No account tags, including a null accountId, means the unrestricted query.
        JPQLQuery<DynamicBackupFilterEntity> query = accountTags.isEmpty() ? buildNoRestrictedQuery(searchText, backupFilterType) :
                buildRestrictedQuery(searchText, backupFilterType, accountTags);

        pageable.ifPresent(pageableValue -> this.addPageable(pageableValue, query));
        return query;
    }

    /**
     * Keeps the condition types whose pretty value, lowercased, contains the search text. Callers
     * lowercase the text first, so the match ignores case. An empty search string matches every
     * condition type.
     */
    private Set<BackupFilterConditionType> asConditionType(String searchText) {
        return Stream.of(BackupFilterConditionType.values())
                .filter(backupFilterConditionType -> backupFilterConditionType.getPrettyValue()
                        .toLowerCase().contains(searchText))
                .collect(Collectors.toSet());
    }

    private JPQLQuery<DynamicBackupFilterEntity> buildNoRestrictedQuery(Optional<String> searchText,
                                                                        BackupFilterType backupFilterType) {
        QDynamicBackupFilterEntity backupFilter = QDynamicBackupFilterEntity.dynamicBackupFilterEntity;
        return getQuerydsl()
                .createQuery()
                .select(backupFilter)
                .from(backupFilter)
                .where(backupFilter.type.eq(backupFilterType))
                .where(buildSearchExpression(searchText));
    }

    /**
     * DEVICE_TYPE and VENDOR filters are always kept. TAG filters are kept only when one of their
     * tags has an id in accountTags, and filters with any other applied type are excluded.
     * Example: with account tags {5}, a TAG filter tagged 5 and 9 is kept, and one tagged only 9
     * is dropped.
     */
    private JPQLQuery<DynamicBackupFilterEntity> buildRestrictedQuery(Optional<String> searchText,
                                                                      BackupFilterType backupFilterType, List<Long> accountTags) {
        QDynamicBackupFilterEntity backupFilter = QDynamicBackupFilterEntity.dynamicBackupFilterEntity;
        return getQuerydsl()
                .createQuery()
                .select(backupFilter)
                .from(backupFilter)
                .where(backupFilter.type.eq(backupFilterType))
                .where(buildSearchExpression(searchText))
                .where(anyOf(
                        backupFilter.appliedToType.in(BackupFilterAppliedType.DEVICE_TYPE, BackupFilterAppliedType.VENDOR),
                        allOf(
                                backupFilter.appliedToType.eq(BackupFilterAppliedType.TAG),
                                backupFilter.tags.any().id.in(accountTags)
                        )));
    }

    /**
     * With a search present, a filter matches when any one of five checks holds: name, condition
     * type, text, device type or tag name. The whole OR group is one condition in the query. With
     * no search the builder stays empty and adds nothing.
     */
    private BooleanBuilder buildSearchExpression(Optional<String> search) {
        BooleanBuilder booleanBuilder = new BooleanBuilder();
        QDynamicBackupFilterEntity backupFilter = QDynamicBackupFilterEntity.dynamicBackupFilterEntity;
        search.ifPresent(searchValue -> {
            String searchText = searchValue.toLowerCase();
            booleanBuilder.or(backupFilter.name.containsIgnoreCase(searchText));
            booleanBuilder.or(backupFilter.conditionType.in(asConditionType(searchText)));
            booleanBuilder.or(backupFilter.text.containsIgnoreCase(searchText));
            // Device types are matched through their names and string forms, because the column
            // holds enum values and not free text.
            booleanBuilder.or(backupFilter.deviceTypes.any().in(asDeviceTypes(searchText)));
            booleanBuilder.or(backupFilter.tags.any().name.containsIgnoreCase(searchText));
        });
        return booleanBuilder;
    }

    /**
     * Same as buildSearchExpression but without the device-type and tag-name checks; the device
     * query already restricts on those.
     */
    private BooleanBuilder buildDeviceSearchExpression(Optional<String> search) {
        BooleanBuilder booleanBuilder = new BooleanBuilder();
        QDynamicBackupFilterEntity backupFilter = QDynamicBackupFilterEntity.dynamicBackupFilterEntity;
        search.ifPresent(searchValue -> {
            String searchText = searchValue.toLowerCase();
            booleanBuilder.or(backupFilter.name.containsIgnoreCase(searchText));
            booleanBuilder.or(backupFilter.conditionType.in(asConditionType(searchText)));
            booleanBuilder.or(backupFilter.text.containsIgnoreCase(searchText));
        });
        return booleanBuilder;
    }

    /**
     * A device type matches when either its toString or its enum name, lowercased, contains the
     * already lowercased search text.
     */
    private Set<DeviceType> asDeviceTypes(String searchText) {
        return Stream.of(DeviceType.values())
                .filter(deviceType -> deviceType.toString()
                        .toLowerCase().contains(searchText) || deviceType.name().toLowerCase().contains(searchText))
                .collect(Collectors.toSet());
    }

    private void addPageable(Pageable pageable, JPQLQuery<DynamicBackupFilterEntity> query) {
        // The offset comes from the Pageable as page number times page size; page 2 with size 20
        // gives offset 40 and limit 20.
        query.offset(pageable.getOffset());
        query.limit(pageable.getPageSize());
        Collection<OrderSpecifier<?>> orderSpecifiers = new ArrayList();
        // Each Sort.Order becomes an OrderSpecifier over a string path named after the sort
        // property. The direction is mapped by enum name, since ASC and DESC exist in both the
        // Spring and the Querydsl enum.
        pageable.getSort().iterator()
                .forEachRemaining(order -> orderSpecifiers
                        .add(new OrderSpecifier(Order.valueOf(order.getDirection().name()),
                                Expressions.stringPath(order.getProperty()))));

        query.orderBy(orderSpecifiers.toArray(new OrderSpecifier[0]));
    }

    /**
     * Builds the complement of the inaccessible types. Any type that has at least one device
     * failing the account's security expression is removed, even if other devices of that type
     * pass. Types without any device stay in the set.
     */
    private Set<DeviceType> getAllAccessibleDeviceTypes(Long accountId) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;

        List<DeviceType> notAccessibleDeviceTypes = getQuerydsl().createQuery()
                .select(device.type)
                .from(device)
                .where(QueryDslUtils.deviceSecurityExpression(device, accountId).not())
                .distinct()
                .fetch();

        EnumSet<DeviceType> deviceTypes = EnumSet.allOf(DeviceType.class);
        // EnumSet.remove ignores types that are already absent, so repeated types are harmless.
        notAccessibleDeviceTypes.forEach(deviceTypes::remove);
        return deviceTypes;
    }

    /**
     * A null account yields no tags, which leads to the unrestricted query and full visibility of
     * filters by type.
     */
    private List<Long> getAccountTags(Long accountId) {
        if (accountId == null) {
            return Collections.emptyList();
        }

        QSystemAccountToTagEntity accountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;
        return getQuerydsl().createQuery()
                .select(accountToTag.tag.id)
                .from(accountToTag)
                .where(accountToTag.account.id.eq(accountId))
                .fetch();
    }

    /**
     * Keeps the input order and any duplicates, and drops only null ids.
     */
    protected List<Long> getIds(Collection<Identity> identities) {
        return identities.stream()
                .map(Identity::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Link rows for the device types and tags are deleted before the filter rows, so no link row
     * still points at a deleted filter. Only the last statement's row count is returned.
     */
    protected Long deleteBackupFilterByIdsQuery(List<Long> backupFilterIds) {
        QDynamicBackupFilterEntity backupFilter = QDynamicBackupFilterEntity.dynamicBackupFilterEntity;
        QDynamicBackupFilterToDeviceTypeEntity dynamicBackupFilterToDeviceType = QDynamicBackupFilterToDeviceTypeEntity.dynamicBackupFilterToDeviceTypeEntity;
        QDynamicBackupFilterToTagEntity dynamicBackupFilterToTag = QDynamicBackupFilterToTagEntity.dynamicBackupFilterToTagEntity;

        delete(dynamicBackupFilterToDeviceType)
                .where(dynamicBackupFilterToDeviceType.backupFilterId.in(backupFilterIds))
                .execute();

        delete(dynamicBackupFilterToTag)
                .where(dynamicBackupFilterToTag.backupFilterId.in(backupFilterIds))
                .execute();

        return delete(backupFilter)
                .where(backupFilter.id.in(backupFilterIds))
                .execute();
    }

    /**
     * Returns an unpaged query; the caller adds pagination and runs fetch and fetchCount.
     */
    protected JPQLQuery<DynamicBackupFilterEntity> findAllByFilterIdsQuery(List<Long> backupFilterIds) {
        QDynamicBackupFilterEntity backupFilter = QDynamicBackupFilterEntity.dynamicBackupFilterEntity;
        return getQuerydsl().createQuery()
                .select(backupFilter)
                .from(backupFilter)
                .where(backupFilter.id.in(backupFilterIds));
    }

    /**
     * Expects a non-empty tagIds list; the public caller returns an empty page before reaching
     * here when no tag identities are given.
     */
    protected JPQLQuery<DynamicBackupFilterEntity> findAllByTagIdsQuery(@NonNull List<Long> tagIds) {
        QDynamicBackupFilterEntity backupFilter = QDynamicBackupFilterEntity.dynamicBackupFilterEntity;
        // The fetch join loads each filter's tags in the same query. The any() condition is a
        // separate subquery, so the loaded tag collection is not narrowed to the matching tags.
        // The join gives a row per tag, so distinct keeps each filter once, in the rows and in
        // the count.
        return getQuerydsl().createQuery()
                .select(backupFilter)
                .from(backupFilter)
                .join(backupFilter.tags, QTagEntity.tagEntity)
                .fetchJoin()
                .where(backupFilter.tags.any().id.in(tagIds))
                .distinct();
    }

    /**
     * The first query loads every matching filter id into memory, without paging. The second query
     * keeps only filters of the given type that apply to TAG, and the caller pages that second
     * query.
     */
    protected JPQLQuery<DynamicBackupFilterEntity> findAllByTagIdAndFilterTypeQuery(@NonNull BackupFilterType filterType,
                                                                                    @NonNull List<Long> tagIds) {
        QDynamicBackupFilterEntity backupFilter = QDynamicBackupFilterEntity.dynamicBackupFilterEntity;

        QDynamicBackupFilterToTagEntity backupFilterToTagEntity = QDynamicBackupFilterToTagEntity.dynamicBackupFilterToTagEntity;
        // distinct collapses filters linked to several of the given tags, so each id appears once
        // in the IN list.
        List<Long> backupFilterIds = getQuerydsl().createQuery()
                .select(backupFilterToTagEntity.backupFilterId)
                .from(backupFilterToTagEntity)
                .where(backupFilterToTagEntity.tagId.in(tagIds))
                .distinct()
                .fetch();

        // from() comes from QuerydslRepositorySupport and yields a query that selects the filter
        // entity itself.
        return from(backupFilter)
                .where(
                        backupFilter.type.eq(filterType)
                                .and(backupFilter.appliedToType.eq(BackupFilterAppliedType.TAG))
                                .and(backupFilter.id.in(backupFilterIds))
                );
    }
}
