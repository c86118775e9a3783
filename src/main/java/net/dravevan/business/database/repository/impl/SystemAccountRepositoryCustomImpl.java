/*
 * Builds Querydsl JPQL queries over system accounts for two kinds of lookup: a filtered,
 * optionally paged list whose columns are chosen by the filter's entity descriptor, and the set of
 * accounts that can reach one device, each labelled with how it gets access. Each list method
 * shares its filtering with its count method, through searchPredicate or
 * buildDeviceAccessibleAccountsQuery, so both apply the same conditions. Device access is the OR
 * of three subqueries: the account has no tag links, the account owns the device, or one of its
 * tags is applied on the device. The same subqueries feed a CASE expression that names the access
 * source.
 */
package net.dravevan.business.database.repository.impl;

import static com.querydsl.core.types.dsl.Expressions.allOf;
import static com.querydsl.core.types.dsl.Expressions.anyOf;
import static net.dravevan.schema.QDevice.device;
import static net.dravevan.schema.QSystemAccount.systemAccount;
import static net.dravevan.schema.QSystemAccountToTag.systemAccountToTag;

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

import lombok.NonNull;

import net.dravevan.business.database.repository.SystemAccountRepositoryCustom;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.schema.QSystemAccount;
import net.dravevan.schema.QSystemAccountToTag;
import net.dravevan.schema.QTag;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.priv.impl.device.access.account.domain.model.DeviceAccessibleAccountsGetCommand;
import net.dravevan.service.priv.impl.dto.AccountFilter;
import net.dravevan.service.tag.dto.DeviceAccessibleAccounts;
import net.dravevan.service.tag.query.TagQueryDSLUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;

public class SystemAccountRepositoryCustomImpl extends QuerydslRepositorySupport implements SystemAccountRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(SystemAccountRepositoryCustomImpl.class);

    /**
     * Binds the Querydsl support to the SystemAccount entity, so getQuerydsl() builds queries
     * against it.
     */
    public SystemAccountRepositoryCustomImpl() {
        super(SystemAccount.class);
    }

    @Override
    public List<SystemAccount> getSystemAccounts(@NonNull AccountFilter filter) {
        QSystemAccount qAccount = QSystemAccount.systemAccount;

        // Only properties whose descriptor says fetch are projected. Projections.bean then sets
        // just those on each SystemAccount it creates, and the other properties stay unset.
        List<Expression<?>> expressions = new ArrayList<>();

        if (filter.getEntityDescriptor().getId().isFetch()) {
            expressions.add(qAccount.id);
        }
        if (filter.getEntityDescriptor().getCreateTime().isFetch()) {
            expressions.add(qAccount.createTime);
        }
        if (filter.getEntityDescriptor().getUsername().isFetch()) {
            expressions.add(qAccount.username);
        }
        if (filter.getEntityDescriptor().getPassword().isFetch()) {
            expressions.add(qAccount.password);
        }
        if (filter.getEntityDescriptor().getPasswordLength().isFetch()) {
            expressions.add(qAccount.passwordLength);
        }
        if (filter.getEntityDescriptor().getRole().isFetch()) {
            expressions.add(qAccount.role);
        }
        if (filter.getEntityDescriptor().getAuthType().isFetch()) {
            expressions.add(qAccount.authType);
        }

        JPQLQuery<SystemAccount> query = getQuerydsl().createQuery().select(Projections.bean(SystemAccount.class, expressions.toArray(new Expression[0])));

        // Paging and sorting are applied only when the filter carries a Pageable. Without one,
        // every matching row comes back in no defined order. Sort properties are turned into order
        // specifiers on qAccount by QueryDslUtils.convert.
        if (filter.getPageable().isPresent()) {
            Pageable pageable = filter.getPageable().get();

            query.offset(pageable.getOffset());
            query.limit(pageable.getPageSize());
            query.orderBy(QueryDslUtils.convert(qAccount, pageable).toArray(new OrderSpecifier[0]));
        }

        return query.from(qAccount)
                    .where(searchPredicate(filter))
                    .fetch();
    }

    /**
     * Uses the same predicate as getSystemAccounts but no paging, so it counts every match. The
     * long from fetchCount is narrowed to int.
     */
    @Override
    public int countSystemAccounts(@NonNull AccountFilter filter) {
        QSystemAccount qAccount = QSystemAccount.systemAccount;

        // @formatter:off
        return (int)getQuerydsl().createQuery().select(Projections.bean(SystemAccount.class, qAccount.id))
                                               .from(qAccount)
                                               .where(searchPredicate(filter))
                                               .fetchCount();
        // @formatter:on
    }

    /**
     * The list and countDeviceAccessibleAccounts run the same built query, so the access rule, the
     * search and the labels agree between them.
     */
    @Override
    public List<DeviceAccessibleAccounts> getDeviceAccessibleAccounts(@NonNull DeviceAccessibleAccountsGetCommand command) {
        return buildDeviceAccessibleAccountsQuery(command).fetch();
    }

    @Override
    public long countDeviceAccessibleAccounts(@NonNull DeviceAccessibleAccountsGetCommand command) {
        return buildDeviceAccessibleAccountsQuery(command).fetchCount();
    }

    /**
     * Search text is matched as a case-insensitive substring, and the terms are OR-ed, so a row
     * matches if any searchable field contains it. For example, "adm" matches username "Admin" or
     * a role whose string form contains "adm". With no search text, or no searchable field, the
     * builder stays empty and imposes no condition.
     */
    private Predicate searchPredicate(AccountFilter filter) {
        QSystemAccount qAccount = QSystemAccount.systemAccount;
        BooleanBuilder booleanBuilder = new BooleanBuilder();

        if (filter.getSearch().isPresent()) {
            String searchText = filter.getSearch().get();

            if (filter.getEntityDescriptor().getUsername().isSearchable()) {
                booleanBuilder.or(qAccount.username.containsIgnoreCase(searchText));
            }
            if (filter.getEntityDescriptor().getRole().isSearchable()) {
                booleanBuilder.or(qAccount.role.stringValue().containsIgnoreCase(searchText));
            }
            if (filter.getEntityDescriptor().getAuthType().isSearchable()) {
                booleanBuilder.or(qAccount.authType.stringValue().containsIgnoreCase(searchText));
            }
        }

        return booleanBuilder;
    }

    private JPQLQuery<DeviceAccessibleAccounts> buildDeviceAccessibleAccountsQuery(DeviceAccessibleAccountsGetCommand command) {
        // A named alias keeps the outer account apart from the systemAccount path that
        // accessByTag's subquery selects from, which is the same entity.
        QSystemAccount deviceAccessibleAccount = new QSystemAccount("deviceAccessibleAccount");

        Collection<Expression<?>> selectExpressions = new ArrayList<>();
        // The argument order must match a DeviceAccessibleAccounts constructor: device id, account
        // id, username, access label. The device id is a constant, so every row carries the
        // requested device.
        selectExpressions.add(Expressions.constant(command.getDeviceId()));
        selectExpressions.add(deviceAccessibleAccount.id);
        selectExpressions.add(deviceAccessibleAccount.username);
        // The sort code emits each sort property as a bare path built from its name. This alias
        // gives the computed label such a name.
        selectExpressions.add(Expressions.as(accessSourceExpression(deviceAccessibleAccount, command.getDeviceId()), "accessSource"));

        ConstructorExpression<DeviceAccessibleAccounts> selectExpression = Projections.constructor(DeviceAccessibleAccounts.class,
                selectExpressions.toArray(new Expression[0]));

        BooleanBuilder searchBuilder = new BooleanBuilder();
        // Search matches the username or the computed label. For example, "tag" matches accounts
        // labelled "Owner, Tag" or "Tag".
        if (command.getSearch().isPresent()) {
            searchBuilder.or(deviceAccessibleAccount.username
                    .containsIgnoreCase(command.getSearch().get()));
            searchBuilder.or(Expressions.asString(accessSourceExpression(deviceAccessibleAccount, command.getDeviceId()))
                    .containsIgnoreCase(command.getSearch().get()));
        }

        JPQLQuery<DeviceAccessibleAccounts> query = getQuerydsl().createQuery().select(selectExpression);

        if (command.getPageable().isPresent()) {
            query.offset(command.getPageable().get().getOffset());
            query.limit(command.getPageable().get().getPageSize());

            Pageable pageable = command.getPageable().get();
            // @formatter:off
            Collection<OrderSpecifier<?>> orderSpecifiers = new ArrayList<>();
            // Order.valueOf relies on Spring's direction names ASC and DESC being the same as
            // Querydsl's Order names.
            pageable.getSort().forEach(order -> orderSpecifiers.add(new OrderSpecifier(
                    Order.valueOf(order.getDirection().name()), Expressions.stringPath(order.getProperty()))));
            query.orderBy(orderSpecifiers.toArray(new OrderSpecifier[0]));
            // @formatter:on
        }

        query.from(deviceAccessibleAccount)
             .where(hasAccess(deviceAccessibleAccount, command.getDeviceId()).and(searchBuilder.getValue()));

        return query;
    }

    /**
     * CASE branches are tested top to bottom and the first true one wins, so the combined labels
     * must come before the single ones. For example, an untagged owner gets "Owner, Global". An
     * account tagged onto the device that does not own it gets "Tag". Because the query's where
     * clause requires one of the same three conditions, "No access" cannot appear in its results.
     */
    private SimpleExpression<String> accessSourceExpression(QSystemAccount account, long deviceId) {
        // @formatter:off
        return new CaseBuilder()
                .when(allOf(accessByOwnership(account, deviceId), accessByTag(account, deviceId)))
                .then("Owner, Tag")
                .when(allOf(accessByOwnership(account, deviceId), globalAccess(account)))
                .then("Owner, Global")
                .when(accessByOwnership(account, deviceId))
                .then("Owner")
                .when(globalAccess(account))
                .then("Global")
                .when(accessByTag(account, deviceId))
                .then("Tag")
                .otherwise("No access");
        // @formatter:on
    }

    /**
     * The condition rows must meet to appear in the device query. The label in
     * accessSourceExpression uses the same three subqueries.
     */
    private BooleanExpression hasAccess(QSystemAccount account, long deviceId) {
        // @formatter:off
        return anyOf(globalAccess(account),
                     accessByOwnership(account, deviceId),
                     accessByTag(account, deviceId));
        // @formatter:on
    }

    /**
     * An account with zero tag links counts as having access to every device.
     */
    private BooleanExpression globalAccess(QSystemAccount account) {
        // @formatter:off
        return JPAExpressions
                .select(systemAccountToTag.id.count())
                .from(systemAccountToTag)
                .where(systemAccountToTag.account.id.eq(account.id)).eq(0L);
        // @formatter:on
    }

    /**
     * Compares the account with the owner of the device with this id. If the device has no owner,
     * the inner join yields no row, and no account matches by ownership.
     */
    private BooleanExpression accessByOwnership(QSystemAccount account, long deviceId) {
        // @formatter:off
        return account.id.eq(
                JPAExpressions
                        .select(device.owner.id)
                        .from(device)
                        .join(device.owner)
                        .where(device.id.eq(deviceId)));
        // @formatter:on
    }

    /**
     * Fresh aliases keep the subquery's joins from colliding with other paths. The subquery
     * gathers the ids of every account with at least one tag that
     * TagQueryDSLUtils.isTagAppliedOnDevice reports as applied on the device.
     */
    private BooleanExpression accessByTag(QSystemAccount account, long deviceId) {
        QSystemAccountToTag accountToTag = new QSystemAccountToTag("accountToTag");
        QTag tag = new QTag("accountTag");

        // @formatter:off
        return account.id.in(
                JPAExpressions
                        .select(systemAccount.id)
                        .from(systemAccount)
                        .join(systemAccount.tags, accountToTag)
                        .join(accountToTag.tag, tag)
                        .where(TagQueryDSLUtils.isTagAppliedOnDevice(tag, deviceId)));
        // @formatter:on
    }

}
