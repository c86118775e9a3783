/*
 * Custom Querydsl repository for device credential entities, built on the support class's Querydsl
 * helper and its from, delete and update helpers. Credentials are matched by identity through
 * asWhere, which picks the numeric id when present and falls back to the uuid. Reads use one of
 * two constructor projections: a plain one, or one that also computes usage and bound-device
 * counts as aliased subqueries, which the custom sort can order by. Deletion support reports what
 * would remain, clears device references to the credentials under an optional account access
 * check, and bulk-deletes the credential rows.
 */
package net.dravevan.data.repository.credentials.device_credentials;

import com.google.common.collect.Sets;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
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
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.credentials.QDeviceCredentialEntity;
import net.dravevan.data.schema.credentials.QDeviceCredentialUsageEntity;
import net.dravevan.data.schema.device.QDeviceConnectionEntity;
import net.dravevan.data.schema.device.QDeviceEntity;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.data.support.PageableExecutionUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import static com.querydsl.core.types.dsl.Expressions.allOf;
import static com.querydsl.core.types.dsl.Expressions.anyOf;
import static com.querydsl.core.types.dsl.Expressions.as;
import static com.querydsl.core.types.dsl.Expressions.asNumber;
import static com.querydsl.core.types.dsl.Expressions.numberPath;
import static com.querydsl.jpa.JPAExpressions.select;
import static java.util.Objects.requireNonNull;
import static net.dravevan.common.lang.Error.error;

@Repository
public class DeviceCredentialRepositoryDefaultImpl extends QuerydslRepositorySupport
        implements DeviceCredentialRepositoryCustom {

    /**
     * Shared by every method for debug tracing of inputs and results, including whole result
     * lists.
     */
    private static final Logger log = LoggerFactory.getLogger(DeviceCredentialRepositoryDefaultImpl.class);

    /**
     * Alias of the usage-count subquery column; the projection sets it and
     * applyPageableWithCustomSort matches sort properties against it.
     */
    private static final String USED_BY_COUNT = "usedByCount";
    /**
     * Alias of the subquery counting devices whose bound credential is this one, used the same way
     * as USED_BY_COUNT.
     */
    private static final String BOUND_COUNT = "boundCount";

    /**
     * Registers the domain class so the inherited from, delete, update and getQuerydsl helpers
     * work on device credentials.
     */
    public DeviceCredentialRepositoryDefaultImpl() {
        super(DeviceCredentialEntity.class);
    }

    @Override
    @Transactional(readOnly = true)
    public Page<DeviceCredentialEntity> findAllByIdentityIn(List<Identity> identities) {
        // Uses the plain projection, so the returned entities carry no usage or bound counts.
        final JPQLQuery<DeviceCredentialEntity> query =
                this.getFindAllQuery()
                        .where(this.asWhere(identities));

        // The caller cannot choose a page; only the default pageable's slice is returned.
        Pageable pageable = RepositoryUtils.getDefaultPageable();

        requireNonNull(getQuerydsl()).applyPagination(pageable, query);

        // The count query runs only when the total cannot be inferred from the fetched content,
        // for example when the page comes back full.
        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    @Override
    @Transactional(readOnly = true)
    public RemainingAndToRemoveCredentialsResponse getRemainingAndToRemoveCredentials(@NonNull List<Identity> credentialsIds) {

        QDeviceCredentialEntity deviceCredential = QDeviceCredentialEntity.deviceCredentialEntity;

        // Resolves the requested identities to the ids that actually exist; unknown ids or uuids
        // simply drop out.
        List<Long> actualCredentialsIds = requireNonNull(getQuerydsl()).createQuery()
                .select(deviceCredential.id)
                .from(deviceCredential)
                .where(this.asWhere(credentialsIds))
                .fetch();

        if (CollectionUtils.isNotEmpty(actualCredentialsIds)) {

            // Counts credentials outside the resolved set. For example, with 10 stored credentials
            // and 3 identities of which 2 exist, remainingCount is 8 and actualIdsToRemove holds
            // those 2 ids.
            long remainingCount = getQuerydsl().createQuery()
                    .from(deviceCredential)
                    .where(deviceCredential.id
                            .notIn(actualCredentialsIds))
                    .fetchCount();

            return RemainingAndToRemoveCredentialsResponse.builder()
                    .remainingCount(remainingCount)
                    .actualIdsToRemove(Sets.newHashSet(actualCredentialsIds))
                    .build();
        }

        // When nothing matches, the response keeps the builder's default field values and no count
        // query is run.
        return RemainingAndToRemoveCredentialsResponse.builder().build();
    }

    @Override
    @Transactional
    public long deleteAllByIdentityIn(@NonNull List<Identity> credentialIdentities) {

        QDeviceCredentialEntity deviceCredential = QDeviceCredentialEntity.deviceCredentialEntity;

        // An empty list returns 0 without reaching the database. Otherwise this is a bulk JPQL
        // delete, so already loaded entities in the persistence context are not updated by it.
        if (CollectionUtils.isNotEmpty(credentialIdentities)) {
            return delete(deviceCredential)
                    .where(this.asWhere(credentialIdentities))
                    .execute();
        } else return 0;
    }

    @Override
    @Transactional
    public Result<List<Long>> processAffectedDevicesByDeviceCredentialsDeletion(@NonNull List<Identity> identities,
                                                                                Long accountId) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QDeviceConnectionEntity deviceConnection = QDeviceConnectionEntity.deviceConnectionEntity;

        // Only the numeric ids are collected, so identities given by uuid alone map to null and
        // match no device here, unlike asWhere.
        List<Long> credentialIds = identities.stream()
                .map(Identity::getId)
                .collect(Collectors.toList());

        // The left join keeps devices that have no connections, so they can still match through
        // their bound credential. A device with several matching connections appears once per
        // matching row, so the list may contain repeated ids.
        List<Long> affectedDeviceIds = requireNonNull(getQuerydsl())
                .createQuery()
                .select(device.id)
                .from(device)
                .leftJoin(device.deviceConnections, deviceConnection)
                .where(anyOf(deviceConnection.deviceCredential.id.in(credentialIds),
                        device.boundDeviceCredential.id.in(credentialIds)))
                .fetch();

        // The access check runs only when an account id is given; when it fails, the method
        // returns before any update or delete.
        if (accountId != null && CollectionUtils.isNotEmpty(affectedDeviceIds) &&
                !this.hasAccountAccessToDevices(accountId, affectedDeviceIds)) {
            return Result.failure(error(DataErrorCodes.ENTITY_UNREMOVABLE,
                    DataMessages.CREDENTIALS_USED_BY_INACCESSIBLE_DEVICES.toString()));
        }

        if (CollectionUtils.isNotEmpty(affectedDeviceIds)) {
            // Clears the bound credential only on affected devices bound to one of the given
            // credentials; devices affected only through connections keep their binding.
            update(device)
                    .set(device.boundDeviceCredential, Expressions.nullExpression())
                    .where(device.id.in(affectedDeviceIds), device.boundDeviceCredential.id.in(credentialIds))
                    .execute();

            // This removes only the connections of each affected device that use the given
            // credentials.
            delete(deviceConnection)
                    .where(deviceConnection.device.id.in(affectedDeviceIds),
                            deviceConnection.deviceCredential.id.in(credentialIds))
                    .execute();
        }
        // Returns the affected device ids even when no row was changed, and an empty list when no
        // device referenced the credentials.
        return Result.success(affectedDeviceIds);
    }

    @Override
    @Transactional(readOnly = true)
    public Boolean existsById(@NonNull Long id) {
        // True only when exactly one row matches; no match gives false.
        return this.from(QDeviceCredentialEntity.deviceCredentialEntity)
                .where(QDeviceCredentialEntity.deviceCredentialEntity.id.eq(id))
                .fetchCount() == 1;
    }

    @Override
    @Transactional(readOnly = true)
    public long count(@NonNull String searchText) {
        log.debug("[countDeviceCredentials] searchText = '{}'", searchText);

        QDeviceCredentialEntity deviceCredential = QDeviceCredentialEntity.deviceCredentialEntity;

        // searchText is used as the LIKE pattern as given, with no wildcards added here. Username
        // and description are upper-cased before the match, so the caller's pattern must be
        // upper-case for a case-insensitive search. The two count subqueries are matched as text,
        // so a pattern such as %3% matches a credential with 3 or 13 usages.
        long count = requireNonNull(getQuerydsl()).createQuery()
                .select(deviceCredential.id)
                .from(deviceCredential)
                .where(anyOf(
                        deviceCredential.username.toUpperCase().like(searchText),
                        deviceCredential.description.toUpperCase().like(searchText),
                        asNumber(select(QDeviceCredentialUsageEntity.deviceCredentialUsageEntity.id.count())
                                .from(QDeviceCredentialUsageEntity.deviceCredentialUsageEntity)
                                .where(QDeviceCredentialUsageEntity.deviceCredentialUsageEntity.deviceCredential.id.eq(deviceCredential.id)))
                                .like(searchText),
                        asNumber(select(QDeviceEntity.deviceEntity.id.count())
                                .from(QDeviceEntity.deviceEntity)
                                .where(QDeviceEntity.deviceEntity.boundDeviceCredential.id.eq(deviceCredential.id)))
                                .like(searchText)))
                .fetchCount();

        log.debug("[countDeviceCredentials] returning = '{}'", count);

        return count;
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<DeviceCredentialEntity> findByIdentity(@NonNull Identity identity) {
        log.debug("[findByIdentity] identity = '{}'", identity);

        QDeviceCredentialEntity deviceCredential = QDeviceCredentialEntity.deviceCredentialEntity;
        // fetchOne throws when more than one row matches, which can only happen if the id or uuid
        // is not unique.
        DeviceCredentialEntity credentials = requireNonNull(getQuerydsl()).createQuery()
                .select(deviceCredential)
                .from(deviceCredential)
                .where(this.asWhere(Collections.singleton(identity)))
                .fetchOne();

        log.debug("[findByIdentity] returning = '{}'", credentials);

        return Optional.ofNullable(credentials);
    }

    @Override
    @Transactional(readOnly = true)
    public Set<DeviceCredentialEntity> findAll() {
        log.debug("[findAll] fetching started");

        // Uses the plain projection without counts.
        List<DeviceCredentialEntity> credentials = this.getFindAllQuery().fetch();

        log.debug("[findAll] returning = '{}'", credentials);

        // Entries are collected into a set, so ones equal under the entity's equals are merged and
        // the query order is lost.
        return new HashSet<>(credentials);
    }

    @Override
    @Transactional(readOnly = true)
    public Set<DeviceCredentialEntity> findAllWithUsageAndBoundCounts() {
        log.debug("[findAllWithUsageAndBoundCounts] fetching started");

        // Each row comes with its usedByCount and boundCount filled from subqueries.
        List<DeviceCredentialEntity> credentials = this.getFindAllWithUsageAndBoundCountsQuery().fetch();

        log.debug("[findAllWithUsageAndBoundCounts] returning = '{}'", credentials);

        return new HashSet<>(credentials);
    }

    /**
     * Checks users access to given devices.
     *
     * @param accountId  to check for
     * @param devicesIds to check access for
     * @return if user has access to all the given devices
     */
    @Transactional(readOnly = true)
    public boolean hasAccountAccessToDevices(@NonNull Long accountId, @NonNull List<Long> devicesIds) {
        log.debug("[hasAccountAccessToDevices] device ids = '{}', account = '{}'", devicesIds, accountId);

        QDeviceEntity device = QDeviceEntity.deviceEntity;

        // Loads every device id the account may see, not just the requested ones, then compares in
        // memory. An empty devicesIds list therefore always yields true.
        List<Long> devicesWithUserAccess = requireNonNull(getQuerydsl()).createQuery()
                .select(device.id)
                .from(device)
                .where(QueryDslUtils.deviceSecurityExpression(device, accountId))
                .fetch();

        // Repeated ids in devicesIds do not matter, since containsAll only checks membership.
        boolean hasAccessToAll = devicesWithUserAccess.containsAll(devicesIds);

        log.debug("[hasAccountAccessToDevices] returning '{}'", hasAccessToAll);

        return hasAccessToAll;
    }

    @Override
    @Transactional(readOnly = true)
    public List<DeviceCredentialEntity> pageDeviceCredentials(@NonNull Pageable pageable) {
        log.debug("[pageDeviceCredentials] pageable = '{}'", pageable);

        // Uses the counting projection so that sorting by usedByCount or boundCount can refer to
        // its aliases.
        JPQLQuery<DeviceCredentialEntity> query = this.getFindAllWithUsageAndBoundCountsQuery();
        this.applyPageableWithCustomSort(query, pageable);
        List<DeviceCredentialEntity> deviceCredentials = query.fetch();

        log.debug("[pageDeviceCredentials] returning = '{}'", deviceCredentials);

        return deviceCredentials;
    }

    @Override
    @Transactional(readOnly = true)
    public List<DeviceCredentialEntity> pageDeviceCredentials(@NonNull String searchText, @NonNull Pageable pageable) {
        log.debug("[pageDeviceCredentials] searchText = '{}', pageable = '{}'", searchText, pageable);

        QDeviceCredentialEntity deviceCredential = QDeviceCredentialEntity.deviceCredentialEntity;
        JPQLQuery<DeviceCredentialEntity> query = this.getFindAllWithUsageAndBoundCountsQuery();
        // Same filter as count(String), so a page and its total use the same matching rules,
        // including the upper-case pattern requirement.
        query.where(anyOf(
                deviceCredential.username.toUpperCase().like(searchText),
                deviceCredential.description.toUpperCase().like(searchText),
                asNumber(select(QDeviceCredentialUsageEntity.deviceCredentialUsageEntity.id.count())
                        .from(QDeviceCredentialUsageEntity.deviceCredentialUsageEntity)
                        .where(QDeviceCredentialUsageEntity.deviceCredentialUsageEntity.deviceCredential.id.eq(deviceCredential.id)))
                        .like(searchText),
                asNumber(select(QDeviceEntity.deviceEntity.id.count())
                        .from(QDeviceEntity.deviceEntity)
                        .where(QDeviceEntity.deviceEntity.boundDeviceCredential.id.eq(deviceCredential.id)))
                        .like(searchText)));

        // Offset, limit and order are added after the filter; they are clauses of the same query,
        // so the page is taken from the filtered rows.
        this.applyPageableWithCustomSort(query, pageable);

        List<DeviceCredentialEntity> cliModeChangePasswords = query.fetch();

        log.debug("[pageDeviceCredentials] returning = '{}'", cliModeChangePasswords);

        return cliModeChangePasswords;
    }

    @Override
    @Transactional(readOnly = true)
    public List<DeviceCredentialEntity> getUsedCredentialsForDevice(@NonNull Long deviceId,
                                                                    @NonNull Long connectorConfigId) {
        // The IN subquery returns each matching credential once, even when it has several usage
        // rows for the same device and connector config.
        QDeviceCredentialEntity deviceCredential = QDeviceCredentialEntity.deviceCredentialEntity;
        QDeviceCredentialUsageEntity usage = QDeviceCredentialUsageEntity.deviceCredentialUsageEntity;

        // A single usage row must match both the device and the connector config.
        return requireNonNull(getQuerydsl()).createQuery().select(deviceCredential)
                .from(deviceCredential)
                .where(deviceCredential.id.in(select(usage.deviceCredential.id)
                        .from(usage)
                        .where(allOf(usage.device.id.eq(deviceId),
                                usage.connectorConfig.id.eq(connectorConfigId)))))
                .fetch();
    }

    /**
     * Projection into an eleven-argument constructor whose parameter order must match the listed
     * expressions. The last two arguments are correlated count subqueries, aliased so that
     * ordering can refer to them by name.
     */
    private JPQLQuery<DeviceCredentialEntity> getFindAllWithUsageAndBoundCountsQuery() {
        QDeviceCredentialEntity deviceCredential = QDeviceCredentialEntity.deviceCredentialEntity;

        return requireNonNull(getQuerydsl()).createQuery()
                .select(Projections.constructor(DeviceCredentialEntity.class,
                        deviceCredential.id,
                        deviceCredential.createTime,
                        deviceCredential.uuid,
                        deviceCredential.type,
                        deviceCredential.username,
                        deviceCredential.password,
                        deviceCredential.sshKey,
                        deviceCredential.highSecurityMode,
                        deviceCredential.description,
                        as(select(QDeviceCredentialUsageEntity.deviceCredentialUsageEntity.id.count())
                                .from(QDeviceCredentialUsageEntity.deviceCredentialUsageEntity)
                                .where(QDeviceCredentialUsageEntity.deviceCredentialUsageEntity.deviceCredential.id.eq(deviceCredential.id)), USED_BY_COUNT),
                        as(select(QDeviceEntity.deviceEntity.id.count())
                                .from(QDeviceEntity.deviceEntity)
                                .where(QDeviceEntity.deviceEntity.boundDeviceCredential.id.eq(deviceCredential.id)), BOUND_COUNT)))
                .from(deviceCredential);
    }

    /**
     * Projection into a nine-argument constructor with the same leading fields as the counting
     * query but without the counts; the order of arguments must match that constructor.
     */
    protected JPQLQuery<DeviceCredentialEntity> getFindAllQuery() {
        QDeviceCredentialEntity deviceCredential = QDeviceCredentialEntity.deviceCredentialEntity;

        return requireNonNull(getQuerydsl()).createQuery()
                .select(Projections.constructor(DeviceCredentialEntity.class,
                        deviceCredential.id,
                        deviceCredential.createTime,
                        deviceCredential.uuid,
                        deviceCredential.type,
                        deviceCredential.username,
                        deviceCredential.password,
                        deviceCredential.sshKey,
                        deviceCredential.highSecurityMode,
                        deviceCredential.description))
                .from(deviceCredential);
    }

    /**
     * Identities with a non-null id are matched only by id, even if they also carry a uuid; those
     * without an id are matched by uuid. The two conditions are ORed, so a row matching either one
     * is included.
     */
    BooleanExpression asWhere(@NonNull Collection<Identity> identities) {
        return anyOf(
                QDeviceCredentialEntity.deviceCredentialEntity.id
                        .in(identities.stream()
                                .map(Identity::getId).filter(Objects::nonNull)
                                .collect(Collectors.toSet())),
                QDeviceCredentialEntity.deviceCredentialEntity.uuid
                        .in(identities.stream()
                                .filter(identity -> Objects.isNull(identity.getId()))
                                .map(Identity::getUuid)
                                .collect(Collectors.toSet())));
    }

    /**
     * Applies offset and limit once for any paged request, then the ordering per sort order.
     */
    private void applyPageableWithCustomSort(@NonNull JPQLQuery<?> query, @NonNull Pageable pageable) {
        // An unpaged request applies no offset or limit, but its sort orders are still applied
        // below.
        if (pageable.isPaged()) {
            query.offset(pageable.getOffset());
            query.limit(pageable.getPageSize());
        }
        // Orders are appended in sequence, so the first sort order takes precedence and the later
        // ones break ties.
        for (Sort.Order o : pageable.getSort()) {
            // The count properties are aliases rather than entity paths, so applySorting cannot
            // resolve them. Ordering goes through a numberPath with the alias name instead.
            if (o.getProperty().equalsIgnoreCase(USED_BY_COUNT) || o.getProperty().equalsIgnoreCase(BOUND_COUNT)) {
                query.orderBy(new OrderSpecifier<>(o.isAscending() ?
                        Order.ASC :
                        Order.DESC, numberPath(Long.class, o.getProperty())));
            } else {
                requireNonNull(getQuerydsl()).applySorting(Sort.by(o), query);
            }
        }
    }
}
