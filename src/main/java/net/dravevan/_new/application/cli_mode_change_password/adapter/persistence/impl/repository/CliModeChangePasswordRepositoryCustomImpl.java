/*
 * Provides Querydsl-based lookup, search, paging and deletion of CliModeChangePassword rows for
 * the Spring Data repository that mixes in this class. Most reads share one constructor projection
 * that adds four correlated subquery counts for each password: connections using it as enable
 * password, connections using it as configure password, devices bound to it as enable password and
 * devices bound to it as configure password. Text search matches the upper-cased description or
 * any of those four counts against one LIKE pattern, and paging applies offset, limit and a sort
 * that understands the count aliases. Deletion is split across two calls:
 * processAffectedDevicesByCliModeChangePasswordsDeletion checks device access, clears device
 * bindings and deletes referencing connections, and deleteAllByIdentity deletes the password rows
 * by id.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.persistence.impl.repository;

import com.google.common.collect.Sets;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.schema.CliModeChangePassword;
import net.dravevan.schema.QCliModeChangePassword;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QDeviceConnection;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

/**
 * Custom database operations on {@link CliModeChangePassword}.
 */
@Slf4j
public class CliModeChangePasswordRepositoryCustomImpl extends QuerydslRepositorySupport implements CliModeChangePasswordRepositoryCustom {

    /**
     * Aliases given to the four count subqueries in getFindAllWithBoundCountsQuery;
     * applyPageableWithCustomSort compares incoming sort properties against them ignoring case, so
     * a Pageable sorted by "usedAsEnable" orders by the computed count instead of an entity path.
     */
    private static final String USED_AS_ENABLE = "usedAsEnable";
    private static final String USED_AS_CONFIGURE = "usedAsConfigure";
    private static final String BOUND_AS_ENABLE = "boundAsEnable";
    private static final String BOUND_AS_CONFIGURE = "boundAsConfigure";

    /**
     * Passes the domain class to QuerydslRepositorySupport, which getQuerydsl(), update() and
     * delete() below build their queries from.
     */
    public CliModeChangePasswordRepositoryCustomImpl() {
        super(CliModeChangePassword.class);
    }


    /**
     * Wraps the single identity in a set to reuse asWhere, so an identity with an id matches by id
     * only and one without an id matches by uuid. fetchOne yields null when nothing matches, which
     * becomes an empty Optional, and throws if more than one row matches.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<CliModeChangePassword> findByIdentity(@NonNull Identity identity) {
        log.debug("[findByIdentity] identity = '{}'", identity);
        QCliModeChangePassword cliModeChangePassword = QCliModeChangePassword.cliModeChangePassword;

        // Selects the mapped entity itself rather than the constructor projection, so none of the
        // four usage counts are computed here.
        CliModeChangePassword cliModeChangePasswords = getQuerydsl()
                .createQuery()
                .select(cliModeChangePassword)
                .from(cliModeChangePassword)
                .where(asWhere(Collections.singleton(identity)))
                .fetchOne();

        log.debug("[findByIdentity] returning = '{}'", cliModeChangePasswords);
        return Optional.ofNullable(cliModeChangePasswords);
    }

    /**
     * Returns ids only, collected into a HashSet. Example: identities {id=5} and {id=null, uuid=u}
     * produce the condition id in (5) or uuid in (u), and the result holds whichever of those rows
     * exist.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<Long> findByIdentities(Set<Identity> identities) {
        log.debug("[findByIdentities] identities = '{}'", identities);
        QCliModeChangePassword cliModeChangePassword = QCliModeChangePassword.cliModeChangePassword;

        List<Long> ids = getQuerydsl()
                .createQuery()
                .select(cliModeChangePassword.id)
                .from(cliModeChangePassword)
                .where(asWhere(identities))
                .fetch();

        log.debug("[findByIdentities] returning = '{}'", ids);
        return new HashSet<>(ids);
    }

    /**
     * Unlike findByIdentity, goes through the count projection, so the returned object carries its
     * four usage counts; fetchOne returns null when no row has this id.
     */
    @Override
    @Transactional(readOnly = true)
    public CliModeChangePassword findById(@NonNull Long id) {
        log.debug("[findById] id = '{}'", id);

        QCliModeChangePassword cliModeChangePassword = QCliModeChangePassword.cliModeChangePassword;

        CliModeChangePassword password = getFindAllWithBoundCountsQuery()
                .where(cliModeChangePassword.id.eq(id))
                .fetchOne();

        log.debug("[findById] returning = '{}'", password);
        return password;
    }


    /**
     * Runs the four correlated count subqueries for every row, so the cost grows with the number
     * of passwords.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<CliModeChangePassword> findAllWithBoundCounts() {
        log.debug("[findAllWithBoundCounts] fetching started");

        JPQLQuery<CliModeChangePassword> query = getFindAllWithBoundCountsQuery();
        List<CliModeChangePassword> cliModeChangePasswords = query.fetch();

        log.debug("[findAllWithBoundCounts] returning = '{}'", cliModeChangePasswords);
        return new HashSet<>(cliModeChangePasswords);
    }

    /**
     * Uses the six-column projection, so no count subqueries run and the result is cheaper than
     * findAllWithBoundCounts.
     */
    @Override
    public Set<CliModeChangePassword> findAll() {
        log.debug("[findAll] fetching started");

        List<CliModeChangePassword> passwords = getFindAllQuery().fetch();

        log.debug("[findAll] returning = '{}'", passwords);
        return new HashSet<>(passwords);
    }

    /**
     * Unfiltered page of the count projection; an unpaged Pageable returns all rows, but its sort
     * is still applied.
     */
    @Override
    @Transactional(readOnly = true)
    public List<CliModeChangePassword> pageCliModeChangePasswords(@NonNull Pageable pageable) {
        log.debug("[pageCliModeChangePasswords] pageable = '{}'", pageable);

        JPQLQuery<CliModeChangePassword> query = getFindAllWithBoundCountsQuery();
        applyPageableWithCustomSort(query, pageable);

        List<CliModeChangePassword> cliModeChangePasswords = query.fetch();

        log.debug("[pageCliModeChangePasswords] returning = '{}'", cliModeChangePasswords);
        return cliModeChangePasswords;
    }

    /**
     * searchText goes into LIKE unchanged, so the caller supplies wildcards; since the description
     * is upper-cased first, only an upper-case pattern can match letters in it. The four counts
     * are compared as text too, so "%2%" also matches a password used by 2 or 12 connections. This
     * predicate is repeated in countCliModeChangePasswords and both must stay identical for page
     * totals to agree with page contents.
     */
    @Override
    @Transactional(readOnly = true)
    public List<CliModeChangePassword> pageCliModeChangePasswords(@NonNull String searchText, @NonNull Pageable pageable) {
        log.debug("[pageCliModeChangePasswords] searchText = '{}', pageable = '{}'", searchText, pageable);

        QCliModeChangePassword cliModeChangePassword = QCliModeChangePassword.cliModeChangePassword;
        QDeviceConnection deviceConnection = QDeviceConnection.deviceConnection;
        QDevice device = QDevice.device;

        JPQLQuery<CliModeChangePassword> query = getFindAllWithBoundCountsQuery();
        query.where(
                Expressions.anyOf(
                        cliModeChangePassword.description.toUpperCase().like(searchText),
                        Expressions.asNumber(JPAExpressions.select(deviceConnection.id.count())
                                .from(deviceConnection)
                                .where(deviceConnection.enablePassword.id.eq(cliModeChangePassword.id))).like(searchText),
                        Expressions.asNumber(JPAExpressions.select(deviceConnection.id.count())
                                .from(deviceConnection)
                                .where(deviceConnection.configurePassword.id.eq(cliModeChangePassword.id))).like(searchText),
                        Expressions.asNumber(JPAExpressions.select(device.id.count())
                                .from(device)
                                .where(device.boundEnablePassword.id.eq(cliModeChangePassword.id))).like(searchText),
                        Expressions.asNumber(JPAExpressions.select(device.id.count())
                                .from(device)
                                .where(device.boundConfigurePassword.id.eq(cliModeChangePassword.id))).like(searchText)
                )
        );

        applyPageableWithCustomSort(query, pageable);

        List<CliModeChangePassword> cliModeChangePasswords = query.fetch();

        log.debug("[pageCliModeChangePasswords] returning = '{}'", cliModeChangePasswords);
        return cliModeChangePasswords;
    }

    /**
     * Counts rows matching the same five-way predicate as the search overload of
     * pageCliModeChangePasswords, selecting only ids since the counts are needed just for
     * filtering.
     */
    @Override
    @Transactional(readOnly = true)
    public int countCliModeChangePasswords(@NonNull String searchText) {
        log.debug("[countCliModeChangePasswords] searchText = '{}'", searchText);

        QCliModeChangePassword cliModeChangePassword = QCliModeChangePassword.cliModeChangePassword;
        QDeviceConnection deviceConnection = QDeviceConnection.deviceConnection;
        QDevice device = QDevice.device;

        long fetch = getQuerydsl().createQuery()
                .select(cliModeChangePassword.id)
                .from(cliModeChangePassword)
                .where(Expressions.anyOf(cliModeChangePassword.description.toUpperCase().like(searchText),
                        Expressions.asNumber(JPAExpressions.select(deviceConnection.id.count())
                                .from(deviceConnection)
                                .where(deviceConnection.enablePassword.id.eq(cliModeChangePassword.id))).like(searchText),
                        Expressions.asNumber(JPAExpressions.select(deviceConnection.id.count())
                                .from(deviceConnection)
                                .where(deviceConnection.configurePassword.id.eq(cliModeChangePassword.id))).like(searchText),
                        Expressions.asNumber(JPAExpressions.select(device.id.count())
                                .from(device)
                                .where(device.boundEnablePassword.id.eq(cliModeChangePassword.id))).like(searchText),
                        Expressions.asNumber(JPAExpressions.select(device.id.count())
                                .from(device)
                                .where(device.boundConfigurePassword.id.eq(cliModeChangePassword.id))).like(searchText)
                ))
                .fetchCount();

        // fetchCount returns a long; it is narrowed to int for the interface's return type.
        int count = (int) fetch;

        log.debug("[countCliModeChangePasswords] returning = '{}'", count);
        return count;
    }

    /**
     * Builds the base query for reads that need usage counts, with no where or order clause so
     * callers can add their own. The argument order must match a CliModeChangePassword constructor
     * taking id, createTime, uuid, password, highSecurityMode, description and then the four
     * counts in the order enable use, configure use, bound enable, bound configure. Example: a
     * password with id 7 used as enable password by 2 connections and bound as configure password
     * on 1 device is built with counts 2, 0, 0, 1.
     */
    private JPQLQuery<CliModeChangePassword> getFindAllWithBoundCountsQuery() {
        QCliModeChangePassword cliModeChangePassword = QCliModeChangePassword.cliModeChangePassword;
        QDeviceConnection deviceConnection = QDeviceConnection.deviceConnection;
        QDevice device = QDevice.device;

        return getQuerydsl().createQuery()
                .select(Projections.constructor(CliModeChangePassword.class,
                        cliModeChangePassword.id,
                        cliModeChangePassword.createTime,
                        cliModeChangePassword.uuid,
                        cliModeChangePassword.password,
                        cliModeChangePassword.highSecurityMode,
                        cliModeChangePassword.description,
                        Expressions.as(JPAExpressions.select(deviceConnection.id.count())
                                .from(deviceConnection)
                                .where(deviceConnection.enablePassword.id.eq(cliModeChangePassword.id)), USED_AS_ENABLE),
                        Expressions.as(JPAExpressions.select(deviceConnection.id.count())
                                .from(deviceConnection)
                                .where(deviceConnection.configurePassword.id.eq(cliModeChangePassword.id)), USED_AS_CONFIGURE),
                        Expressions.as(JPAExpressions.select(device.id.count())
                                .from(device)
                                .where(device.boundEnablePassword.id.eq(cliModeChangePassword.id)), BOUND_AS_ENABLE),
                        Expressions.as(JPAExpressions.select(device.id.count())
                                .from(device)
                                .where(device.boundConfigurePassword.id.eq(cliModeChangePassword.id)), BOUND_AS_CONFIGURE))
                ).from(cliModeChangePassword);
    }

    /**
     * Same first six constructor arguments as getFindAllWithBoundCountsQuery, so it relies on a
     * matching six-argument constructor.
     */
    private JPQLQuery<CliModeChangePassword> getFindAllQuery() {
        QCliModeChangePassword cliModeChangePassword = QCliModeChangePassword.cliModeChangePassword;

        return getQuerydsl().createQuery()
                .select(Projections.constructor(CliModeChangePassword.class,
                        cliModeChangePassword.id,
                        cliModeChangePassword.createTime,
                        cliModeChangePassword.uuid,
                        cliModeChangePassword.password,
                        cliModeChangePassword.highSecurityMode,
                        cliModeChangePassword.description)
                ).from(cliModeChangePassword);
    }

    /**
     * The left join keeps devices without connections, so a device still matches when only its own
     * bound enable or configure password is among the ids. A device with several matching
     * connections appears several times in affectedDeviceIds; the set built at the end removes the
     * repeats.
     */
    @Override
    @Transactional
    public Result<Set<Long>> processAffectedDevicesByCliModeChangePasswordsDeletion(Set<Long> credentialIds, Long accountId) {
        log.debug("[processAffectedDevicesByCliModeChangePasswordsDeletion] cli mode change passwords ids = '{}', account = '{}'", credentialIds, accountId);

        QDevice device = QDevice.device;
        QDeviceConnection deviceConnection = QDeviceConnection.deviceConnection;

        List<Long> affectedDeviceIds = getQuerydsl().createQuery().select(device.id)
                .from(device)
                .leftJoin(device.deviceConnections, deviceConnection)
                .where(Expressions.anyOf(
                        deviceConnection.enablePassword.id.in(credentialIds),
                        deviceConnection.configurePassword.id.in(credentialIds),
                        device.boundEnablePassword.id.in(credentialIds),
                        device.boundConfigurePassword.id.in(credentialIds))
                )
                .fetch();

        // The access check runs only when an account id is given and some device is affected; a
        // null accountId skips it. On failure the method returns before any update or delete, so
        // device data stays untouched.
        if (accountId != null && CollectionUtils.isNotEmpty(affectedDeviceIds) && !hasAccountAccessToDevices(accountId, affectedDeviceIds)) {
            Result<Set<Long>> result = Result.failure(net.dravevan.common.lang.Error.error(DataErrorCodes.ENTITY_UNREMOVABLE, DataMessages.CLI_MODE_CHANGE_PASSWORD_USED_BY_INACCESSIBLE_DEVICES.toString()));
            log.debug("[processAffectedDevicesByCliModeChangePasswordsDeletion] returning '{}'", result);
            return result;
        } else {
            // Each binding is cleared in its own statement, restricted to devices whose binding
            // points at one of the ids, so a device losing its bound enable password keeps a bound
            // configure password that is not being deleted. Connections on affected devices are
            // then deleted when either of their passwords is in the set. These are bulk JPQL
            // statements, which do not refresh entities already loaded in the persistence context.
            if (CollectionUtils.isNotEmpty(affectedDeviceIds)) {
                update(device).set(device.boundEnablePassword, Expressions.nullExpression())
                        .where(device.id.in(affectedDeviceIds).and(device.boundEnablePassword.id.in(credentialIds)))
                        .execute();

                update(device).set(device.boundConfigurePassword, Expressions.nullExpression())
                        .where(device.id.in(affectedDeviceIds).and(device.boundConfigurePassword.id.in(credentialIds)))
                        .execute();

                delete(deviceConnection)
                        .where(deviceConnection.device.id.in(affectedDeviceIds)
                                .and(deviceConnection.enablePassword.id.in(credentialIds)
                                        .or(deviceConnection.configurePassword.id.in(credentialIds))))
                        .execute();
            }
        }
        // Reached on the success path only; holds the distinct affected device ids, or an empty
        // set when nothing referenced the passwords.
        Result<Set<Long>> result = Result.success(Sets.newHashSet(affectedDeviceIds));
        log.debug("[processAffectedDevicesByCliModeChangePasswordsDeletion] returning '{}'", result);
        return result;
    }

    /**
     * Returns the requested ids as given, not a count of rows actually removed, so an id with no
     * row still appears in the result. A null or empty set skips the query and returns an empty
     * set.
     */
    @Override
    @Transactional
    public Set<Long> deleteAllByIdentity(Set<Long> cliModeChangePasswordIds) {
        log.debug("[deleteAllByIdentity] cli mode change password ids = '{}'", cliModeChangePasswordIds);

        if (CollectionUtils.isNotEmpty(cliModeChangePasswordIds)) {
            QCliModeChangePassword cliModeChangePassword = QCliModeChangePassword.cliModeChangePassword;
            delete(cliModeChangePassword)
                    .where(cliModeChangePassword.id.in(cliModeChangePasswordIds))
                    .execute();

            log.debug("[deleteAllByIdentity] returning '{}'", cliModeChangePasswordIds);
            return cliModeChangePasswordIds;
        } else {
            log.debug("[deleteAllByIdentity] returning '{}'", Collections.emptySet());
            return Collections.emptySet();
        }
    }

    /**
     * Loads every device id the account can see according to
     * QueryDslUtils.deviceSecurityExpression and checks that it contains all requested ids;
     * repeated ids in devicesIds do not affect the outcome. The whole list of visible device ids
     * is fetched on every call.
     */
    @Transactional(readOnly = true)
    public boolean hasAccountAccessToDevices(@NonNull Long accountId, @NonNull List<Long> devicesIds) {
        log.debug("[hasAccountAccessToDevices] device ids = '{}', account = '{}'", devicesIds, accountId);

        QDevice device = QDevice.device;
        List<Long> devicesWithUserAccess = getQuerydsl().createQuery()
                .select(device.id)
                .from(device)
                .where(QueryDslUtils.deviceSecurityExpression(device, accountId))
                .fetch();

        boolean hasAccessToAll = devicesWithUserAccess.containsAll(devicesIds);

        log.debug("[hasAccountAccessToDevices] returning '{}'", hasAccessToAll);
        return hasAccessToAll;
    }

    /**
     * Identities with an id contribute only to the id list; only identities without an id
     * contribute their uuid. Example: {id=3, uuid=a} and {id=null, uuid=b} become id in (3) or
     * uuid in (b), so uuid a is not used.
     */
    private BooleanExpression asWhere(@NonNull Set<Identity> identities) {
        QCliModeChangePassword cliModeChangePassword = QCliModeChangePassword.cliModeChangePassword;
        return Expressions.anyOf(
                cliModeChangePassword.id.in(identities.stream()
                        .map(Identity::getId)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toSet())),
                cliModeChangePassword.uuid.in(identities.stream()
                        .filter(i -> Objects.isNull(i.getId()))
                        .map(Identity::getUuid)
                        .collect(Collectors.toSet()))
        );
    }

    /**
     * Offset and limit are set only for a paged request. Sort orders are added one after another,
     * so the first order in the Sort is the primary key of the ordering.
     */
    private void applyPageableWithCustomSort(@NonNull JPQLQuery<?> query, @NonNull Pageable pageable) {
        if (pageable.isPaged()) {
            query.offset(pageable.getOffset());
            query.limit(pageable.getPageSize());
        }
        for (Sort.Order o : pageable.getSort()) {
            if (o.getProperty().equalsIgnoreCase(USED_AS_ENABLE) || o.getProperty().equalsIgnoreCase(USED_AS_CONFIGURE) ||
                    o.getProperty().equalsIgnoreCase(BOUND_AS_ENABLE) || o.getProperty().equalsIgnoreCase(BOUND_AS_CONFIGURE)) {
                // computed count aliases cannot be sorted through the entity path, order by the alias instead
                query.orderBy(new OrderSpecifier<>(o.isAscending() ? Order.ASC : Order.DESC, Expressions.numberPath(Long.class, o.getProperty())));
            } else {
                // Every other property is resolved by Spring Data against the entity path, which
                // is why the count aliases need the branch above.
                getQuerydsl().applySorting(Sort.by(o), query);
            }
        }
    }
}
