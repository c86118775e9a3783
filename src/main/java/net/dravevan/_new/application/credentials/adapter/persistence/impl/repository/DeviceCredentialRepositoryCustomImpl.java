/*
 * Implements the custom credential queries with Querydsl over JPA. Deletion support comes in three
 * parts: getRemainingAndToRemoveCredentials turns mixed id or UUID identities into stored ids,
 * processAffectedDevicesByDeviceCredentialsDeletion checks account access and detaches those
 * credentials from devices, and deleteAllByIdentity removes the credential rows. Reads build on
 * two base projection queries, one plain and one adding correlated usedByCount and boundCount
 * subqueries. The paged search and countDeviceCredentials share one four-way filter, so a page and
 * its total agree. asWhere and applyPageableWithCustomSort are shared helpers.
 */
package net.dravevan._new.application.credentials.adapter.persistence.impl.repository;

import static com.querydsl.core.types.dsl.Expressions.anyOf;
import static com.querydsl.core.types.dsl.Expressions.as;
import static com.querydsl.core.types.dsl.Expressions.asNumber;
import static com.querydsl.core.types.dsl.Expressions.numberPath;
import static com.querydsl.jpa.JPAExpressions.select;
import static net.dravevan.schema.QDevice.device;
import static net.dravevan.schema.QDeviceCredentialUsage.deviceCredentialUsage;

import com.google.common.collect.Sets;
import com.querydsl.core.types.Order;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.dsl.BooleanExpression;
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
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QDeviceConnection;
import net.dravevan.schema.QDeviceCredential;
import net.dravevan.schema.QDeviceCredentialUsage;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
public class DeviceCredentialRepositoryCustomImpl extends QuerydslRepositorySupport implements DeviceCredentialRepositoryCustom {

    /**
     * Alias names given to the two count subqueries in the projection; applyPageableWithCustomSort
     * matches sort properties against them ignoring case, so renaming one changes which sort
     * requests are handled.
     */
    private final static String USED_BY_COUNT = "usedByCount";
    private final static String BOUND_COUNT = "boundCount";

    /**
     * QuerydslRepositorySupport needs the domain class; getQuerydsl, update and delete below all
     * use the entity manager it is given.
     */
    public DeviceCredentialRepositoryCustomImpl() {
        super(DeviceCredential.class);
    }

    /**
     * Finds devices bound to one of the credentials or holding a connection that uses one, checks
     * the account can reach all of them, then clears those bindings and deletes those connections;
     * the credential rows stay. A null accountId skips the check. Example: credentials {7}; device
     * 1 bound to 7 with connections on 7 and 8, device 2 with a connection on 7. The query yields
     * 1, 1, 2, the result is {1, 2}, device 1 loses its binding, both connections on 7 go and the
     * one on 8 stays.
     */
    @Override
    @Transactional
    public Result<Set<Long>> processAffectedDevicesByDeviceCredentialsDeletion(Set<Long> credentialIds, Long accountId) {
        log.debug("[processAffectedDevicesByDeviceCredentialsDeletion] credential ids = '{}', account = '{}'", credentialIds, accountId);
        QDevice device = QDevice.device;
        QDeviceConnection deviceConnection = QDeviceConnection.deviceConnection;

        // Find all affected devices without overhead, we don't need to fetch sub-objects
        List<Long> affectedDeviceIds = getQuerydsl().createQuery()
                .select(device.id)
                .from(device)
                .leftJoin(device.deviceConnections, deviceConnection)
                .where(anyOf(deviceConnection.deviceCredential.id.in(credentialIds), device.boundDeviceCredential.id.in(credentialIds)))
                .fetch();

        // The access check runs before any write, so a failure leaves every device and connection
        // untouched.
        if (accountId != null && CollectionUtils.isNotEmpty(affectedDeviceIds) && !this.hasAccountAccessToDevices(accountId, affectedDeviceIds)) {
            Result<Set<Long>> result = Result.failure(net.dravevan.common.lang.Error.error(DataErrorCodes.ENTITY_UNREMOVABLE, DataMessages.CREDENTIALS_USED_BY_INACCESSIBLE_DEVICES.toString()));
            log.debug("[processAffectedDevicesByDeviceCredentialsDeletion] returning '{}'", result);
            return result;
        }

        // Only the bound credentials and the connections that use the given credentials are
        // removed.
        if (CollectionUtils.isNotEmpty(affectedDeviceIds)) {
            // Only devices whose bound credential is one of the given ids are cleared; devices
            // picked up through a connection alone keep their binding.
            update(device).set(device.boundDeviceCredential, (DeviceCredential) null)
                    .where(device.id.in(affectedDeviceIds), device.boundDeviceCredential.id.in(credentialIds))
                    .execute();

            // Connections of the affected devices that use other credentials are kept.
            delete(deviceConnection)
                    .where(deviceConnection.device.id.in(affectedDeviceIds), deviceConnection.deviceCredential.id.in(credentialIds))
                    .execute();
        }

        // The left join can return a device once per matching connection; the set drops those
        // repeats. With no affected devices this is a success holding an empty set.
        var result = Result.success(Sets.newHashSet(affectedDeviceIds));
        log.debug("[processAffectedDevicesByDeviceCredentialsDeletion] returning '{}'", result);
        return result;
    }

    /**
     * Loads every device id the account can see under QueryDslUtils.deviceSecurityExpression and
     * checks that all requested ids are among them. Example: visible {1, 2, 3}; [2, 3] gives true,
     * [2, 4] gives false, and an empty list gives true.
     */
    @Transactional(readOnly = true)
    public boolean hasAccountAccessToDevices(@NonNull Long accountId, @NonNull List<Long> devicesIds) {
        log.debug("[hasAccountAccessToDevices] device ids = '{}', account = '{}'", devicesIds, accountId);
        QDevice device = QDevice.device;

        // We'll use this list of device ids to match them with the "device ids" argument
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
     * Deletes the credential rows in one JPQL bulk statement, which skips entity lifecycle
     * callbacks and cascades, and returns the given ids themselves rather than the rows it
     * touched, so an id with no row still appears. A null or empty set runs no query and returns
     * an empty set.
     */
    @Override
    @Transactional
    public Set<Long> deleteAllByIdentity(Set<Long> credentialIds) {
        log.debug("[deleteAllByIdentity] credential ids = '{}'", credentialIds);
        QDeviceCredential deviceCredential = QDeviceCredential.deviceCredential;
        if (CollectionUtils.isNotEmpty(credentialIds)) {
            // Delete all credentials by their IDs in a single query
            delete(deviceCredential)
                    .where(deviceCredential.id.in(credentialIds))
                    .execute();

            log.debug("[deleteAllByIdentity] returning '{}'", credentialIds);
            return credentialIds;
        }
        log.debug("[deleteAllByIdentity] returning '{}'", Collections.emptySet());
        return Collections.emptySet();
    }

    /**
     * Resolves the identities to stored ids and counts how many credentials would be left after
     * removing them. Example: rows 1 to 5 and identities {id 2, UUID of row 4} give ids {2, 4} and
     * a remaining count of 3. When nothing matches, the response is built with no fields set.
     */
    @Override
    @Transactional(readOnly = true)
    public RemainingAndToRemoveCredentialsResponse getRemainingAndToRemoveCredentials(Set<Identity> credentialsIds) {
        log.debug("[getRemainingAndToRemoveCredentials] credential identities = '{}'", credentialsIds);

        QDeviceCredential deviceCredential = QDeviceCredential.deviceCredential;
        // 1. Fetch all actual credential IDs, since the argument can contain real IDs or UUIDs
        List<Long> actualCredentialsIds = getQuerydsl().createQuery()
                .select(deviceCredential.id)
                .from(deviceCredential)
                .where(asWhere(credentialsIds))
                .fetch();

        if (CollectionUtils.isNotEmpty(actualCredentialsIds)) {
            // 2. Get the remaining credential count, always the credentials that were NOT in the fetched list
            long remainingCount = getQuerydsl().createQuery().from(deviceCredential)
                    .where(deviceCredential.id.notIn(actualCredentialsIds))
                    .fetchCount();
            RemainingAndToRemoveCredentialsResponse result = RemainingAndToRemoveCredentialsResponse.builder()
                    .remainingCount(remainingCount)
                    .actualIdsToRemove(Sets.newHashSet(actualCredentialsIds))
                    .build();
            log.debug("[getRemainingAndToRemoveCredentials] returning = '{}'", result);
            return result;
        }

        // No matching credentials, return an empty response
        log.debug("[getRemainingAndToRemoveCredentials] nothing affected, returning empty result");
        return RemainingAndToRemoveCredentialsResponse.builder().build();
    }

    /**
     * Matches by id when the identity has one, else by UUID; fetchOne expects at most one row and
     * gives null, wrapped here as empty, when none matches.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<DeviceCredential> findByIdentity(@NonNull Identity identity) {
        log.debug("[findByIdentity] identity = '{}'", identity);

        QDeviceCredential deviceCredential = QDeviceCredential.deviceCredential;
        DeviceCredential credentials = getQuerydsl().createQuery()
                .select(deviceCredential)
                .from(deviceCredential)
                .where(asWhere(Set.of(identity)))
                .fetchOne();
        log.debug("[findByIdentity] returning = '{}'", credentials);
        return Optional.ofNullable(credentials);
    }

    /**
     * Loads every credential with its usage and bound counts; the set keeps no order, so ordered
     * results come from pageDeviceCredentials.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<DeviceCredential> findAllWithUsageAndBoundCounts() {
        log.debug("[findAllWithUsageAndBoundCounts] fetching started");
        List<DeviceCredential> credentials = getFindAllWithUsageAndBoundCountsQuery().fetch();
        log.debug("[findAllWithUsageAndBoundCounts] returning = '{}'", credentials);
        return new HashSet<>(credentials);
    }

    /**
     * Loads credentials through the projection without the two counts.
     */
    @Override
    public Set<DeviceCredential> findAll() {
        log.debug("[findAll] fetching started");
        List<DeviceCredential> credentials = getFindAllQuery().fetch();
        log.debug("[findAll] returning = '{}'", credentials);
        return new HashSet<>(credentials);
    }

    /**
     * Narrows the count-free projection with an id IN filter and collects the rows into a set.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<DeviceCredential> findAllByIdIn(Collection<Long> ids) {
        log.debug("[findAllByIdIn] ids = '{}'", ids);

        QDeviceCredential deviceCredential = QDeviceCredential.deviceCredential;
        List<DeviceCredential> deviceCredentials = getFindAllQuery()
                .where(deviceCredential.id.in(ids))
                .fetch();

        log.debug("[findAllByIdIn] returning = '{}'", deviceCredentials);
        return new HashSet<>(deviceCredentials);
    }


    /**
     * Pages the projection that carries the counts, so sorting by usedByCount or boundCount works
     * here; an unpaged request returns all rows.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceCredential> pageDeviceCredentials(@NonNull Pageable pageable) {
        log.debug("[pageDeviceCredentials] pageable = '{}'", pageable);
        // Offset and limit are applied in applyPageableWithCustomSort.
        var query = getFindAllWithUsageAndBoundCountsQuery();
        applyPageableWithCustomSort(query, pageable);

        var deviceCredentials = query.fetch();
        log.debug("[pageDeviceCredentials] returning = '{}'", deviceCredentials);
        return deviceCredentials;
    }

    /**
     * Filters with an OR of four conditions: upper-cased username or description, or the text of
     * the usage count or bound count, each matched with LIKE. The pattern is used as given, so any
     * wildcards must already be in it and letters must be upper case to match the first two.
     * Example: pattern '%2%' keeps a credential used by 12 devices.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceCredential> pageDeviceCredentials(@NonNull String searchText, @NonNull Pageable pageable) {
        log.debug("[pageDeviceCredentials] searchText = '{}', pageable = '{}'", searchText, pageable);
        var deviceCredential = QDeviceCredential.deviceCredential;

        var query = getFindAllWithUsageAndBoundCountsQuery();
        query.where(anyOf(
                deviceCredential.username.toUpperCase().like(searchText),
                deviceCredential.description.toUpperCase().like(searchText),
                asNumber(select(deviceCredentialUsage.id.count()).from(deviceCredentialUsage).where(deviceCredentialUsage.deviceCredential.id.eq(deviceCredential.id))).like(searchText),
                asNumber(select(device.id.count()).from(device).where(device.boundDeviceCredential.id.eq(deviceCredential.id))).like(searchText)
        ));
        applyPageableWithCustomSort(query, pageable);

        var cliModeChangePasswords = query.fetch();
        log.debug("[pageDeviceCredentials] returning = '{}'", cliModeChangePasswords);
        return cliModeChangePasswords;
    }

    /**
     * Applies the same filter as the searching pageDeviceCredentials over plain ids, so the total
     * matches the rows the pages split; fetchCount yields a long that is narrowed to int.
     */
    @Override
    @Transactional(readOnly = true)
    public int countDeviceCredentials(@NonNull String searchText) {
        log.debug("[countDeviceCredentials] searchText = '{}'", searchText);
        var deviceCredential = QDeviceCredential.deviceCredential;

        var fetch = getQuerydsl().createQuery()
                .select(deviceCredential.id)
                .from(deviceCredential)
                .where(anyOf(
                        deviceCredential.username.toUpperCase().like(searchText),
                        deviceCredential.description.toUpperCase().like(searchText),
                        asNumber(select(deviceCredentialUsage.id.count()).from(deviceCredentialUsage).where(deviceCredentialUsage.deviceCredential.id.eq(deviceCredential.id))).like(searchText),
                        asNumber(select(device.id.count()).from(device).where(device.boundDeviceCredential.id.eq(deviceCredential.id))).like(searchText)
                ))
                .fetchCount();

        int count = (int) fetch;
        log.debug("[countDeviceCredentials] returning = '{}'", count);
        return count;
    }

    /**
     * Each count is a correlated subquery on the current credential row, aliased so it can be
     * sorted on. Projections.constructor calls the DeviceCredential constructor whose parameters
     * match these eleven values in this order, so changing this list means changing that
     * constructor.
     */
    private JPQLQuery<DeviceCredential> getFindAllWithUsageAndBoundCountsQuery() {
        var deviceCredential = QDeviceCredential.deviceCredential;
        return getQuerydsl().createQuery()
                .select(Projections.constructor(DeviceCredential.class,
                        deviceCredential.id,
                        deviceCredential.createTime,
                        deviceCredential.uuid,
                        deviceCredential.type,
                        deviceCredential.username,
                        deviceCredential.password,
                        deviceCredential.sshKey,
                        deviceCredential.highSecurityMode,
                        deviceCredential.description,
                        as(select(QDeviceCredentialUsage.deviceCredentialUsage.id.count())
                                .from(deviceCredentialUsage)
                                .where(QDeviceCredentialUsage.deviceCredentialUsage.deviceCredential.id.eq(deviceCredential.id)), USED_BY_COUNT),
                        as(select(device.id.count())
                                .from(device)
                                .where(QDevice.device.boundDeviceCredential.id.eq(deviceCredential.id)), BOUND_COUNT)
                ))
                .from(deviceCredential);
    }

    /**
     * Same constructor projection with only the nine column values, so no subqueries run.
     */
    private JPQLQuery<DeviceCredential> getFindAllQuery() {
        var deviceCredential = QDeviceCredential.deviceCredential;
        return getQuerydsl().createQuery()
                .select(Projections.constructor(DeviceCredential.class,
                        deviceCredential.id,
                        deviceCredential.createTime,
                        deviceCredential.uuid,
                        deviceCredential.type,
                        deviceCredential.username,
                        deviceCredential.password,
                        deviceCredential.sshKey,
                        deviceCredential.highSecurityMode,
                        deviceCredential.description
                ))
                .from(deviceCredential);
    }

    /**
     * Identities with an id match on id; only those without an id add their UUID. Example: {id 3,
     * UUID u with id 9, UUID v with no id} gives id IN {3, 9} OR uuid IN {v}, and u is not used.
     */
    private BooleanExpression asWhere(@NonNull Set<Identity> identities) {
        return anyOf(
                QDeviceCredential.deviceCredential.id.in(identities.stream()
                        .map(Identity::getId)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toSet())),
                QDeviceCredential.deviceCredential.uuid.in(identities.stream()
                        .filter(identity -> Objects.isNull(identity.getId()))
                        .map(Identity::getUuid)
                        .collect(Collectors.toSet()))
        );
    }

    /**
     * The count aliases are not entity fields, so they are sorted through a numberPath on the
     * alias. Other orders go to applySorting one at a time. Offset and limit are set once for any
     * paged request, with or without sort orders.
     */
    private void applyPageableWithCustomSort(@NonNull JPQLQuery<?> query, @NonNull Pageable pageable) {
        // An unpaged request sets neither offset nor limit and fetches all rows.
        if (pageable.isPaged()) {
            query.offset(pageable.getOffset());
            query.limit(pageable.getPageSize());
        }
        for (Sort.Order o : pageable.getSort()) {
            // The comparison ignores case, while the sort path is built from the property text as
            // sent.
            if (o.getProperty().equalsIgnoreCase(USED_BY_COUNT) || o.getProperty().equalsIgnoreCase(BOUND_COUNT)) {
                query.orderBy(new OrderSpecifier<>(o.isAscending() ? Order.ASC : Order.DESC, numberPath(Long.class, o.getProperty())));
                continue;
            }
            // Sort.by(o) wraps this single order; orderBy calls append, so the sequence of orders
            // in the Sort sets precedence across both kinds.
            getQuerydsl().applySorting(Sort.by(o), query);
        }
    }
}
