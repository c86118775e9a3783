/*
 * Runs Querydsl queries for system accounts: single lookups by identity, id, username or tag, a
 * filtered and paged listing, and queries for which accounts can reach a given device.
 * getSystemAccounts and countSystemAccounts share searchPredicate, so a page and its count match
 * on the same search. getDeviceAccessibleAccounts and countDeviceAccessibleAccounts share
 * buildDeviceAccessibleAccountsQuery. That query keeps an account if it has no tags (global), owns
 * the device, or carries a tag found on the device or on a zone holding the device. A case
 * expression labels which of these grants apply.
 */
package net.dravevan.data.repository.account;

import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.ConstructorExpression;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.CaseBuilder;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.QueryDslUtils;
import net.dravevan.data.schema.account.QSystemAccountEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.QZoneEntity;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.Querydsl;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class SystemAccountRepositoryDefaultImpl extends QuerydslRepositorySupport implements SystemAccountRepositoryCustom {

    public SystemAccountRepositoryDefaultImpl() {
        super(SystemAccountEntity.class);
    }

    @Override
    @Transactional(readOnly = true)
    public SystemAccountEntity findByIdentity(final @NonNull Identity accountIdentity) {
        final QSystemAccountEntity systemAccount = QSystemAccountEntity.systemAccountEntity;
        return from(systemAccount)
                .where(systemAccount.id.eq(accountIdentity.getId()))
                .fetchOne();
    }

    @Override
    @Transactional(readOnly = true)
    public SystemAccountEntity findByUsername(final @NonNull String username) {
        final QSystemAccountEntity systemAccount = QSystemAccountEntity.systemAccountEntity;
        return from(systemAccount)
                .leftJoin(systemAccount.group).fetchJoin()
                .where(systemAccount.username.eq(username))
                .fetchOne();
    }


    @Override
    @Transactional(readOnly = true)
    public SystemAccountEntity findById(final @NonNull Long id) {
        final QSystemAccountEntity systemAccount = QSystemAccountEntity.systemAccountEntity;
        final QSystemAccountToTagEntity systemAccountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;
        return from(systemAccount)
                .leftJoin(systemAccount.tags, systemAccountToTag).fetchJoin()
                .where(systemAccount.id.eq(id))
                .fetchOne();
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<SystemAccountEntity> findAll() {
        final QSystemAccountEntity systemAccount = QSystemAccountEntity.systemAccountEntity;
        return from(systemAccount)
                .fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<SystemAccountEntity> findAllByTag(final @NonNull TagEntity tag) {
        QSystemAccountEntity systemAccount = QSystemAccountEntity.systemAccountEntity;
        QSystemAccountToTagEntity systemAccountToTag = QSystemAccountToTagEntity.systemAccountToTagEntity;
        return from(systemAccount)
                .join(systemAccount.tags, systemAccountToTag)
                .where(systemAccountToTag.tag.id.eq(tag.getId()))
                .fetch();

    }

    @Override
    @Transactional(readOnly = true)
    public List<SystemAccountEntity> getSystemAccounts(@NonNull SystemAccountFilter filter) {
        final QSystemAccountEntity qAccount = QSystemAccountEntity.systemAccountEntity;

        List<Expression<?>> expressions = new ArrayList<>();
        if (filter.getEntityDescriptor().getId().isFetch()) expressions.add(qAccount.id);
        if (filter.getEntityDescriptor().getCreateTime().isFetch()) expressions.add(qAccount.createTime);
        if (filter.getEntityDescriptor().getUsername().isFetch()) expressions.add(qAccount.username);
        if (filter.getEntityDescriptor().getPassword().isFetch()) expressions.add(qAccount.password);
        if (filter.getEntityDescriptor().getPasswordLength().isFetch()) expressions.add(qAccount.passwordLength);
        if (filter.getEntityDescriptor().getRole().isFetch()) expressions.add(qAccount.role);
        if (filter.getEntityDescriptor().getAuthType().isFetch()) expressions.add(qAccount.authType);

        JPQLQuery<SystemAccountEntity> q = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(
                        Projections.bean(SystemAccountEntity.class, expressions.toArray(new Expression[]{}))
                );

        // Without a pageable, the query has no offset, limit or ordering and returns every
        // matching row.
        filter.getPageable().ifPresent(pageable -> {
            q.offset(pageable.getOffset());
            q.limit(pageable.getPageSize());
            // Sort properties are translated by QueryDslUtils against the same account path used
            // in the from clause.
            q.orderBy(
                    QueryDslUtils.convert(qAccount, pageable)
                            .toArray(new OrderSpecifier[]{})
            );
        });

        return q.from(qAccount)
                .where(searchPredicate(filter))
                .fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public long countSystemAccounts(final @NonNull SystemAccountFilter filter) {
        final QSystemAccountEntity qAccount = QSystemAccountEntity.systemAccountEntity;

        // Selects only the id because the count needs no other columns; the filter predicate is
        // identical to getSystemAccounts.
        JPQLQuery<SystemAccountEntity> q = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(Projections.bean(SystemAccountEntity.class, qAccount.id));

        return (int) q.from(qAccount)
                .where(searchPredicate(filter))
                .fetchCount();
    }

    @Override
    @Transactional(readOnly = true)
    public List<DeviceAccessibleAccounts> getDeviceAccessibleAccounts(final @NonNull Long deviceId, final @Nullable String searchText, final @Nullable Pageable pageable) {
        // Passes the pageable on to the builder, so offset, limit and order shape this list.
        return buildDeviceAccessibleAccountsQuery(deviceId, searchText, pageable).fetch();
    }

    @Override
    @Transactional(readOnly = true)
    public long countDeviceAccessibleAccounts(final @NonNull Long deviceId, final @Nullable String searchText, final @Nullable Pageable pageable) {
        // Builds the same query as the list method, so the count uses the same access and search
        // conditions.
        return buildDeviceAccessibleAccountsQuery(deviceId, searchText, pageable).fetchCount();
    }

    @Override
    @Transactional(readOnly = true)
    public List<SystemAccountEntity> pageSystemAccounts(final @NonNull Pageable pageable) {
        // Spring's Querydsl helper applies offset, limit and the pageable's sort to the query in
        // one step. No search filter is involved.
        final Querydsl querydsl = Objects.requireNonNull(getQuerydsl());

        JPQLQuery<SystemAccountEntity> query = querydsl.createQuery()
                .select(QSystemAccountEntity.systemAccountEntity)
                .from(QSystemAccountEntity.systemAccountEntity);

        querydsl.applyPagination(pageable, query);

        return query.fetch();
    }

    /**
     * ORs together a contains-ignoring-case test for each searchable field. Role and authType are
     * compared through their string form, so searching "adm" matches a role whose string value is
     * "ADMIN". If there is no search text, or no field is searchable, the builder stays empty and
     * the where clause adds no restriction.
     */
    private Predicate searchPredicate(SystemAccountFilter filter) {
        final QSystemAccountEntity qAccount = QSystemAccountEntity.systemAccountEntity;

        BooleanBuilder booleanBuilder = new BooleanBuilder();
        Optional<String> searchText = filter.getSearch();
        if (searchText.isPresent()) {

            if (filter.getEntityDescriptor().getUsername().isSearchable()) {
                booleanBuilder.or(qAccount.username.containsIgnoreCase(searchText.get()));
            }
            if (filter.getEntityDescriptor().getRole().isSearchable()) {
                booleanBuilder.or(qAccount.role.stringValue().containsIgnoreCase(searchText.get()));
            }
            if (filter.getEntityDescriptor().getAuthType().isSearchable()) {
                booleanBuilder.or(qAccount.authType.stringValue().containsIgnoreCase(searchText.get()));
            }
        }

        return booleanBuilder;
    }

    private JPQLQuery<DeviceAccessibleAccounts> buildDeviceAccessibleAccountsQuery(final @NonNull Long deviceId, final @Nullable String searchText, final @Nullable Pageable pageable) {
        // Uses its own alias, distinct from the default account path used inside the tag subquery,
        // so the outer row and the subquery's accounts stay separate in the generated JPQL.
        final QSystemAccountEntity deviceAccessibleAccount = new QSystemAccountEntity("deviceAccessibleAccount");

        Collection<Expression<?>> selectExpressions = new ArrayList<>();
        // The device id comes first as a constant so each DeviceAccessibleAccounts row carries it;
        // the constructor arguments follow this order.
        selectExpressions.add(Expressions.constant(deviceId));
        selectExpressions.add(deviceAccessibleAccount.id);
        selectExpressions.add(deviceAccessibleAccount.username);
        selectExpressions.add(Expressions.as(accessSourceExpression(deviceAccessibleAccount, deviceId), "accessSource"));

        ConstructorExpression<DeviceAccessibleAccounts> selectExpression = Projections.constructor(
                DeviceAccessibleAccounts.class,
                selectExpressions.toArray(new Expression[]{}));

        BooleanBuilder searchBuilder = new BooleanBuilder();
        // Searching on the computed access label means text like "tag" matches rows labelled
        // "Owner, Tag" or "Tag", case-insensitively.
        if (StringUtils.isNotEmpty(searchText)) {
            searchBuilder.or(deviceAccessibleAccount.username.containsIgnoreCase(searchText));
            searchBuilder.or(Expressions.asString(accessSourceExpression(deviceAccessibleAccount, deviceId)).containsIgnoreCase(searchText));
        }

        JPQLQuery<DeviceAccessibleAccounts> q = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(selectExpression);

        if (Objects.nonNull(pageable)) {
            q.offset(pageable.getOffset());
            q.limit(pageable.getPageSize());
            Collection<OrderSpecifier<?>> orderSpecifiers = new ArrayList<>();
            // Each sort property becomes a bare string path, not one resolved against the account
            // alias. The Spring direction name maps onto Querydsl's Order by enum name (ASC/DESC).
            pageable.getSort().iterator().forEachRemaining(order ->
                    orderSpecifiers.add(new OrderSpecifier(
                            Order.valueOf(order.getDirection().name()),
                            Expressions.stringPath(order.getProperty()))));
            q.orderBy(orderSpecifiers.toArray(new OrderSpecifier[]{}));
        }

        // With no search text, searchBuilder's value is null and the and call leaves the access
        // condition unchanged.
        q.from(deviceAccessibleAccount)
                .where(hasAccess(deviceAccessibleAccount, deviceId)
                        .and(searchBuilder.getValue()));

        return q;
    }

    /**
     * The branches are tested in order, so the combined labels must come before the single ones.
     * Example: an account that owns the device and also holds a tag on the device's zone matches
     * the first branch and gets "Owner, Tag". No "Global, Tag" label is needed. Tag access
     * requires at least one tag link, while global access requires zero, so the two cannot both
     * hold. "No access" cannot reach callers, because hasAccess already filters those rows out.
     */
    private SimpleExpression<String> accessSourceExpression(final QSystemAccountEntity account, final long deviceId) {
        return (SimpleExpression<String>) new CaseBuilder()
                .when(Expressions.allOf(
                        accessByOwnership(account, deviceId),
                        accessByTag(account, deviceId)))
                .then("Owner, Tag")
                .when(Expressions.allOf(
                        accessByOwnership(account, deviceId),
                        globalAccess(account)))
                .then("Owner, Global")
                .when(accessByOwnership(account, deviceId))
                .then("Owner")
                .when(globalAccess(account))
                .then("Global")
                .when(accessByTag(account, deviceId))
                .then("Tag")
                .otherwise("No access");
    }

    /**
     * An account qualifies if any one of the three grants holds; this mirrors the non-default
     * branches of accessSourceExpression.
     */
    private BooleanExpression hasAccess(final QSystemAccountEntity account, final long deviceId) {
        return Expressions.anyOf(
                globalAccess(account),
                accessByOwnership(account, deviceId),
                accessByTag(account, deviceId));
    }

    /**
     * Correlated subquery counting the account's tag links; an account with zero links counts as
     * having global access.
     */
    private BooleanExpression globalAccess(final QSystemAccountEntity account) {
        return JPAExpressions.select(QSystemAccountToTagEntity.systemAccountToTagEntity.id.count())
                .from(QSystemAccountToTagEntity.systemAccountToTagEntity)
                .where(QSystemAccountToTagEntity.systemAccountToTagEntity.account.id.eq(account.id))
                .eq(0L);
    }

    /**
     * Compares with a scalar subquery for the device's owner id. If the device has no owner, the
     * inner join yields no row and the comparison is not true.
     */
    private BooleanExpression accessByOwnership(final QSystemAccountEntity account, final long deviceId) {
        return account.id.eq(
                JPAExpressions.select(QDeviceEntity.deviceEntity.owner.id)
                        .from(QDeviceEntity.deviceEntity)
                        .join(QDeviceEntity.deviceEntity.owner)
                        .where(QDeviceEntity.deviceEntity.id.eq(deviceId)));
    }

    /**
     * Fresh aliases keep this subquery's link and tag paths from clashing with those in the nested
     * device and zone subqueries.
     */
    private BooleanExpression accessByTag(final QSystemAccountEntity account, final long deviceId) {
        final QSystemAccountToTagEntity accountToTag = new QSystemAccountToTagEntity("accountToTag");
        final QTagEntity tag = new QTagEntity("accountTag");

        return account.id.in(
                JPAExpressions.select(QSystemAccountEntity.systemAccountEntity.id)
                        .from(QSystemAccountEntity.systemAccountEntity)
                        .join(QSystemAccountEntity.systemAccountEntity.tags, accountToTag)
                        .join(accountToTag.tag, tag)
                        .where(isTagAppliedOnDevice(tag, deviceId)));
    }

    private BooleanExpression isTagAppliedOnDeviceDirectly(final QTagEntity qTag, final long deviceId) {
        return qTag.id.in(getDeviceDirectTags(deviceId));
    }

    private BooleanExpression isTagAppliedOnDeviceByZone(final QTagEntity qTag, final long deviceId) {
        return qTag.id.in(getDeviceZoneTags(deviceId));
    }

    /**
     * A tag counts for the device whether it is attached directly or inherited through any zone
     * containing the device.
     */
    private BooleanExpression isTagAppliedOnDevice(final QTagEntity qTag, final long deviceId) {
        return Expressions.anyOf(
                isTagAppliedOnDeviceDirectly(qTag, deviceId),
                isTagAppliedOnDeviceByZone(qTag, deviceId));
    }

    private JPQLQuery<Long> getDeviceDirectTags(final long deviceId) {
        final QTagEntity tag = new QTagEntity("deviceDirectTag");
        return JPAExpressions.select(tag.id)
                .from(QDeviceEntity.deviceEntity)
                .join(QDeviceEntity.deviceEntity.tags, tag)
                .where(QDeviceEntity.deviceEntity.id.eq(deviceId));
    }

    /**
     * Walks from zones to their devices under a separate device alias, collecting the tags of
     * every zone that lists this device.
     */
    private JPQLQuery<Long> getDeviceZoneTags(final long deviceId) {
        final QTagEntity tag = new QTagEntity("deviceZoneTag");
        final QDeviceEntity device = new QDeviceEntity("zoneDevice");

        return JPAExpressions.select(tag.id)
                .from(QZoneEntity.zoneEntity)
                .join(QZoneEntity.zoneEntity.tags, tag)
                .join(QZoneEntity.zoneEntity.devices, device)
                .where(device.id.eq(deviceId));
    }

}
