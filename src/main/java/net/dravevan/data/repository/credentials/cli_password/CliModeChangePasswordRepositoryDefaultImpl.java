/*
 * Implements the custom Querydsl queries for CLI mode change password records: lookups and counts
 * by id, identity or search text, paging with sorting, and deletion. Most read paths build on one
 * shared select that projects each password together with four correlated subquery counts. Those
 * counts say how many device connections use the password as enable or configure password, and how
 * many devices have it bound in either role. Their alias names are shared with the paging helper
 * so callers can sort by a count. The deletion path first detaches devices and connections from
 * the passwords, but only after checking the caller's access to every affected device.
 */
package net.dravevan.data.repository.credentials.cli_password;

import com.google.common.collect.Sets;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.QueryDslUtils;
import net.dravevan.data.repository.RepositoryUtils;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.QCliModeChangePasswordEntity;
import net.dravevan.data.schema.device.QDeviceConnectionEntity;
import net.dravevan.data.schema.device.QDeviceEntity;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring repository whose inherited from, delete and update helpers all work against the entity
 * manager and entity type given to the superclass.
 */
@Repository
public class CliModeChangePasswordRepositoryDefaultImpl extends QuerydslRepositorySupport implements CliModeChangePasswordRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(CliModeChangePasswordRepositoryDefaultImpl.class);

    /**
     * Aliases given to the four count subqueries in the projection; the sort helper matches
     * requested sort properties against the same names, so renaming one here changes both places
     * together.
     */
    private final static String USED_AS_ENABLE = "usedAsEnable";
    private final static String USED_AS_CONFIGURE = "usedAsConfigure";
    private final static String BOUND_AS_ENABLE = "boundAsEnable";
    private final static String BOUND_AS_CONFIGURE = "boundAsConfigure";

    /**
     * Binding the support class to the entity type is what lets the inherited Querydsl helpers
     * build queries for it.
     */
    public CliModeChangePasswordRepositoryDefaultImpl() {
        super(CliModeChangePasswordEntity.class);
    }

    /**
     * Runs as one bulk JPQL delete and returns the affected row count reported by the database.
     */
    @Override
    @Transactional
    public long deleteAllByIdentityIn(@NonNull final List<Identity> cliModeChangePasswordIdentities) {
        // An empty list returns 0 without touching the database, so the identity predicate is
        // never built from two empty sets.
        if(CollectionUtils.isNotEmpty(cliModeChangePasswordIdentities)) {
            final QCliModeChangePasswordEntity cliModeChangePassword = QCliModeChangePasswordEntity.cliModeChangePasswordEntity;
            return delete(cliModeChangePassword).where(asWhere(cliModeChangePasswordIdentities)).execute();
        }

        return 0;
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<Long> findAllByIdentityIn(@NonNull final List<Identity> identities) {
        final QCliModeChangePasswordEntity cliModeChangePassword = QCliModeChangePasswordEntity.cliModeChangePasswordEntity;
        // Selects only ids; identities that carry an id are matched by id, and those without one
        // are matched by uuid (see asWhere).
        final JPQLQuery<Long> query = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(cliModeChangePassword.id)
                .from(cliModeChangePassword)
                .where(asWhere(identities));

        // The result is cut to the page returned by RepositoryUtils.getDefaultPageable(), so a
        // very long identity list may not yield every matching id.
        Objects.requireNonNull(getQuerydsl()).applyPagination(RepositoryUtils.getDefaultPageable(), query);
        return query.fetch();
    }

    /**
     * Returns the ids of the detached devices, or a failure when the account cannot access one of
     * them; the password rows themselves are not deleted here.
     */
    @Override
    @Transactional
    public Result<Set<Long>> processAffectedDevicesByCliModeChangePasswordsDeletion(@NonNull final List<Identity> identities, final Long accountId) {
        final QDeviceEntity device = QDeviceEntity.deviceEntity;
        final QDeviceConnectionEntity deviceConnection = QDeviceConnectionEntity.deviceConnectionEntity;

        // Only the numeric ids of the identities are used in this method; uuids play no part in
        // matching devices or connections.
        final Set<Long> cliModePasswordIds = identities.stream()
                .map(Identity::getId)
                .collect(Collectors.toSet());

        //find affected devices
        final List<Long> affectedDeviceIds = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(device.id)
                .from(device)
                .leftJoin(device.deviceConnections, deviceConnection)
                .where(Expressions.anyOf(
                        deviceConnection.enablePassword.id.in(cliModePasswordIds),
                        deviceConnection.configurePassword.id.in(cliModePasswordIds),
                        device.boundEnablePassword.id.in(cliModePasswordIds),
                        device.boundConfigurePassword.id.in(cliModePasswordIds)
                ))
                .fetch();

        // The access check runs before any update, so on failure nothing has been changed. It is
        // skipped when no account is given or no device is affected, and then the changes always
        // proceed.
        if (accountId != null && CollectionUtils.isNotEmpty(affectedDeviceIds) && !hasAccountAccessToDevices(accountId, affectedDeviceIds)) {
            return Result.failure(net.dravevan.common.lang.Error.error(DataErrorCodes.ENTITY_UNREMOVABLE,
                    DataMessages.CLI_MODE_CHANGE_PASSWORD_USED_BY_INACCESSIBLE_DEVICES.toString()));
        }

        // With no affected devices, both updates and the delete are skipped and an empty set is
        // returned.
        if (CollectionUtils.isNotEmpty(affectedDeviceIds)) {

            //remove bound CliMode change passwords from devices
            update(device).set(device.boundEnablePassword, Expressions.nullExpression())
                    .where(device.id.in(affectedDeviceIds).and(
                            device.boundEnablePassword.id.in(cliModePasswordIds)))
                    .execute();

            update(device).set(device.boundConfigurePassword, Expressions.nullExpression())
                    .where(device.id.in(affectedDeviceIds).and(
                            device.boundConfigurePassword.id.in(cliModePasswordIds)))
                    .execute();

            // Deletes only the connections of the affected devices that reference the given
            // passwords.
            delete(deviceConnection).where(deviceConnection.device.id.in(affectedDeviceIds).and(
                    deviceConnection.enablePassword.id.in(cliModePasswordIds)
                            .or(deviceConnection.configurePassword.id.in(cliModePasswordIds)))).execute();
        }

        // For example, rows [7, 7, 9] from the join give the set {7, 9}.
        return Result.success(Sets.newHashSet(affectedDeviceIds));
    }

    @Transactional(readOnly = true)
    @Override
    public Boolean existsById(@NonNull final Long id) {
        final QCliModeChangePasswordEntity cliModeChangePassword = QCliModeChangePasswordEntity.cliModeChangePasswordEntity;
        final JPQLQuery<CliModeChangePasswordEntity> query = from(cliModeChangePassword).where(cliModeChangePassword.id.eq(id));

        return query.fetchCount() == 1;
    }

    @Transactional(readOnly = true)
    @Override
    public long count(@NonNull final String searchText) {
        log.debug("[countCliModeChangePasswords] searchText = '{}'", searchText);

        final QCliModeChangePasswordEntity cliModeChangePassword = QCliModeChangePasswordEntity.cliModeChangePasswordEntity;
        // A password matches when its description matches or when any of its four usage counts,
        // read as text, matches the pattern; for example, pattern '2' finds a password bound to
        // exactly two devices as configure password.
        final JPQLQuery<Long> query = Objects.requireNonNull(getQuerydsl()).createQuery().select(cliModeChangePassword.id).from(cliModeChangePassword)
                .where(Expressions.anyOf(
                        cliModeChangePassword.description.toUpperCase().like(searchText),

                        Expressions.asNumber(JPAExpressions.select(QDeviceConnectionEntity.deviceConnectionEntity.id.count())
                                .from(QDeviceConnectionEntity.deviceConnectionEntity)
                                .where(QDeviceConnectionEntity.deviceConnectionEntity.enablePassword.id.eq(cliModeChangePassword.id))).like(searchText),
                        Expressions.asNumber(JPAExpressions.select(QDeviceConnectionEntity.deviceConnectionEntity.id.count())
                                .from(QDeviceConnectionEntity.deviceConnectionEntity)
                                .where(QDeviceConnectionEntity.deviceConnectionEntity.configurePassword.id.eq(cliModeChangePassword.id))).like(searchText),
                        Expressions.asNumber(JPAExpressions.select(QDeviceEntity.deviceEntity.id.count())
                                .from(QDeviceEntity.deviceEntity)
                                .where(QDeviceEntity.deviceEntity.boundEnablePassword.id.eq(cliModeChangePassword.id))).like(searchText),
                        Expressions.asNumber(JPAExpressions.select(QDeviceEntity.deviceEntity.id.count())
                                .from(QDeviceEntity.deviceEntity)
                                .where(QDeviceEntity.deviceEntity.boundConfigurePassword.id.eq(cliModeChangePassword.id))).like(searchText)
                ));

        // fetchCount counts the distinct selected ids, giving the number of matching passwords.
        final long count = query.fetchCount();
        log.debug("[countCliModeChangePasswords] returning = '{}'", count);

        return count;
    }

    @Transactional(readOnly = true)
    @Override
    public CliModeChangePasswordEntity findById(@NonNull final Long id) {
        log.debug("[findById] id = '{}'", id);

        final QCliModeChangePasswordEntity cliModeChangePassword = QCliModeChangePasswordEntity.cliModeChangePasswordEntity;
        final JPQLQuery<CliModeChangePasswordEntity> query = getFindAllWithBoundCountsQuery().where(cliModeChangePassword.id.eq(id));
        // The id filter allows at most one row, which fetchOne needs; more than one row would make
        // it fail.
        final CliModeChangePasswordEntity password = query.fetchOne();

        log.debug("[findById] returning = '{}'", password);
        return password;
    }

    @Transactional(readOnly = true)
    @Override
    public Optional<CliModeChangePasswordEntity> findByIdentity(@NonNull final Identity identity) {
        log.debug("[findByIdentity] identity = '{}'", identity);

        final QCliModeChangePasswordEntity cliModeChangePassword = QCliModeChangePasswordEntity.cliModeChangePasswordEntity;
        final JPQLQuery<CliModeChangePasswordEntity> query =
                Objects.requireNonNull(getQuerydsl()).createQuery()
                        .select(cliModeChangePassword).from(cliModeChangePassword)
                        .where(asWhere(Collections.singleton(identity)));

        final CliModeChangePasswordEntity password = query.fetchOne();

        log.debug("[findByIdentity] returning = '{}'", password);
        // No matching row gives an empty Optional instead of null.
        return Optional.ofNullable(password);
    }

    @Transactional(readOnly = true)
    @Override
    public Set<CliModeChangePasswordEntity> findAllWithBoundCounts() {
        log.debug("[findAllWithBoundCounts] fetching started");
        final List<CliModeChangePasswordEntity> cliModeChangePasswords = getFindAllWithBoundCountsQuery().fetch();

        log.debug("[findAllWithBoundCounts] returning = '{}'", cliModeChangePasswords);
        // Collecting into a HashSet merges entities that the entity's equals treats as the same,
        // so the set can be smaller than the fetched list.
        return new HashSet<>(cliModeChangePasswords);
    }

    @Transactional(readOnly = true)
    @Override
    public Set<CliModeChangePasswordEntity> findAll() {
        log.debug("[findAll] fetching started");
        final List<CliModeChangePasswordEntity> passwords = getFindAllQuery().fetch();

        log.debug("[findAll] returning = '{}'", passwords);
        return new HashSet<>(passwords);
    }

    @Transactional(readOnly = true)
    @Override
    public List<CliModeChangePasswordEntity> pageCliModeChangePasswords(@NonNull final Pageable pageable) {
        log.debug("[pageCliModeChangePasswords] pageable = '{}'", pageable);

        final JPQLQuery<CliModeChangePasswordEntity> query = getFindAllWithBoundCountsQuery();

        applyPageableWithCustomSort(query, pageable);
        final List<CliModeChangePasswordEntity> cliModeChangePasswords = query.fetch();

        log.debug("[pageCliModeChangePasswords] returning = '{}'", cliModeChangePasswords);
        return cliModeChangePasswords;
    }

    @Transactional(readOnly = true)
    @Override
    public List<CliModeChangePasswordEntity> pageCliModeChangePasswords(@NonNull final String searchText, @NonNull final Pageable pageable) {
        log.debug("[pageCliModeChangePasswords] searchText = '{}', pageable = '{}'", searchText, pageable);

        final QCliModeChangePasswordEntity cliModeChangePassword = QCliModeChangePasswordEntity.cliModeChangePasswordEntity;

        final JPQLQuery<CliModeChangePasswordEntity> query = getFindAllWithBoundCountsQuery()
                .where(Expressions.anyOf(
                        cliModeChangePassword.description.toUpperCase().like(searchText),

                        Expressions.asNumber(JPAExpressions.select(QDeviceConnectionEntity.deviceConnectionEntity.id.count())
                                .from(QDeviceConnectionEntity.deviceConnectionEntity)
                                .where(QDeviceConnectionEntity.deviceConnectionEntity.enablePassword.id.eq(cliModeChangePassword.id))).like(searchText),
                        Expressions.asNumber(JPAExpressions.select(QDeviceConnectionEntity.deviceConnectionEntity.id.count())
                                .from(QDeviceConnectionEntity.deviceConnectionEntity)
                                .where(QDeviceConnectionEntity.deviceConnectionEntity.configurePassword.id.eq(cliModeChangePassword.id))).like(searchText),
                        Expressions.asNumber(JPAExpressions.select(QDeviceEntity.deviceEntity.id.count())
                                .from(QDeviceEntity.deviceEntity)
                                .where(QDeviceEntity.deviceEntity.boundEnablePassword.id.eq(cliModeChangePassword.id))).like(searchText),
                        Expressions.asNumber(JPAExpressions.select(QDeviceEntity.deviceEntity.id.count())
                                .from(QDeviceEntity.deviceEntity)
                                .where(QDeviceEntity.deviceEntity.boundConfigurePassword.id.eq(cliModeChangePassword.id))).like(searchText)
                ));

        // Offset, limit and order are added after the filter so the page is taken from the
        // filtered rows.
        applyPageableWithCustomSort(query, pageable);
        final List<CliModeChangePasswordEntity> cliModeChangePasswords = query.fetch();

        log.debug("[pageCliModeChangePasswords] returning = '{}'", cliModeChangePasswords);
        return cliModeChangePasswords;
    }

    /**
     * A method to check if given {@code accountId} (user with ID
     * {@code accountId}) has access to all of the given {@code devicesIds} devices.
     *
     * @param accountId  ID of the user who's rights will be checked.
     * @param devicesIds devices that the user might access.
     * @return {@code true} if given {@code accountId} (user with ID {@code accountId}) has
     * access to every device in {@code devicesIds}.
     */
    @Transactional(readOnly = true)
    public boolean hasAccountAccessToDevices(@NonNull final Long accountId, @NonNull final List<Long> devicesIds) {
        log.debug("[hasAccountAccessToDevices] device ids = '{}', account = '{}'", devicesIds, accountId);

        final QDeviceEntity device = QDeviceEntity.deviceEntity;

        // Loads every device id the account may see, according to
        // QueryDslUtils.deviceSecurityExpression, and then compares in memory; the query does not
        // use devicesIds.
        final List<Long> devicesWithUserAccess = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(device.id).from(device)
                .where(QueryDslUtils.deviceSecurityExpression(device, accountId))
                .fetch();

        final boolean hasAccessToAll = devicesWithUserAccess.containsAll(devicesIds);
        log.debug("[hasAccountAccessToDevices] returning '{}'", hasAccessToAll);
        return hasAccessToAll;
    }

    //Private 'shortcut' methods
    private JPQLQuery<CliModeChangePasswordEntity> getFindAllWithBoundCountsQuery() {
        final QCliModeChangePasswordEntity cliModeChangePassword = QCliModeChangePasswordEntity.cliModeChangePasswordEntity;
        // The ten projected values are passed by position, so their order must match a
        // ten-argument constructor of the entity, with the four counts last. Each count is a
        // correlated subquery on the current password id and is aliased so that ORDER BY can refer
        // to it.
        return Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(Projections.constructor(
                        CliModeChangePasswordEntity.class,
                        cliModeChangePassword.id,
                        cliModeChangePassword.createTime,
                        cliModeChangePassword.uuid,
                        cliModeChangePassword.password,
                        cliModeChangePassword.highSecurityMode,
                        cliModeChangePassword.description,
                        Expressions.as(JPAExpressions.select(QDeviceConnectionEntity.deviceConnectionEntity.id.count())
                                .from(QDeviceConnectionEntity.deviceConnectionEntity)
                                .where(QDeviceConnectionEntity.deviceConnectionEntity.enablePassword.id.eq(cliModeChangePassword.id)), USED_AS_ENABLE),
                        Expressions.as(JPAExpressions.select(QDeviceConnectionEntity.deviceConnectionEntity.id.count())
                                .from(QDeviceConnectionEntity.deviceConnectionEntity).where(QDeviceConnectionEntity.deviceConnectionEntity.configurePassword.id.eq(cliModeChangePassword.id)), USED_AS_CONFIGURE),
                        Expressions.as(JPAExpressions.select(QDeviceEntity.deviceEntity.id.count())
                                        .from(QDeviceEntity.deviceEntity)
                                        .where(QDeviceEntity.deviceEntity.boundEnablePassword.id.eq(cliModeChangePassword.id)),
                                BOUND_AS_ENABLE),
                        Expressions.as(JPAExpressions.select(QDeviceEntity.deviceEntity.id.count())
                                        .from(QDeviceEntity.deviceEntity)
                                        .where(QDeviceEntity.deviceEntity.boundConfigurePassword.id.eq(cliModeChangePassword.id)),
                                BOUND_AS_CONFIGURE)))
                .from(cliModeChangePassword);
    }

    /**
     * Same first six columns as the counted projection but without the subqueries, so it needs a
     * six-argument constructor.
     */
    private JPQLQuery<CliModeChangePasswordEntity> getFindAllQuery() {
        final QCliModeChangePasswordEntity cliModeChangePassword = QCliModeChangePasswordEntity.cliModeChangePasswordEntity;

        return Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(Projections.constructor(
                        CliModeChangePasswordEntity.class,
                        cliModeChangePassword.id,
                        cliModeChangePassword.createTime,
                        cliModeChangePassword.uuid,
                        cliModeChangePassword.password,
                        cliModeChangePassword.highSecurityMode,
                        cliModeChangePassword.description))
                .from(cliModeChangePassword);
    }

    /**
     * Package-private so other classes in this package can build the same identity filter.
     */
    BooleanExpression asWhere(@NonNull final Collection<Identity> identities) {

        // Identities with an id are matched only by id, and only those without an id are matched
        // by uuid; for example, {id 5} and {uuid 'x', no id} become id IN {5} OR uuid IN {'x'}. A
        // uuid given alongside an id is ignored.
        return Expressions.anyOf(
                QCliModeChangePasswordEntity.cliModeChangePasswordEntity.id.in(identities.stream()
                        .map(Identity::getId)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toSet())),
                QCliModeChangePasswordEntity.cliModeChangePasswordEntity.uuid.in(identities.stream()
                        .filter(identity -> Objects.isNull(identity.getId()))
                        .map(Identity::getUuid)
                        .collect(Collectors.toSet()))
        );
    }

    /**
     * Count columns are not entity properties, so the standard Querydsl pagination cannot sort by
     * them. Orders on one of the four count aliases are applied here by alias name instead; other
     * orders are sorted one at a time. Offset and limit are set once for any paged request.
     */
    private void applyPageableWithCustomSort(@NonNull final JPQLQuery<?> query, @NonNull final Pageable pageable) {
        // An unpaged request leaves offset and limit unset and fetches every row; sort orders are
        // still applied below.
        if (pageable.isPaged()) {
            query.offset(pageable.getOffset());
            query.limit(pageable.getPageSize());
        }

        // Orders are added in the sequence of the Sort, so the first order is the main sort key.
        for (final Sort.Order order : pageable.getSort()) {
            //override count-based sorting
            if (order.getProperty().equalsIgnoreCase(USED_AS_ENABLE) || order.getProperty().equalsIgnoreCase(USED_AS_CONFIGURE)
                    || order.getProperty().equalsIgnoreCase(BOUND_AS_ENABLE) || order.getProperty().equalsIgnoreCase(BOUND_AS_CONFIGURE)) {
                // The numeric path carries the requested property text, which resolves to the
                // select alias of the matching count subquery and not to an entity field.
                query.orderBy(new OrderSpecifier<>(order.isAscending() ? Order.ASC : Order.DESC, Expressions.numberPath(Long.class, order.getProperty())));
            } else {
                //fallback to default querydsl sorting for all other cases
                Objects.requireNonNull(getQuerydsl()).applySorting(Sort.by(order), query);
            }
        }
    }
}
