/*
 * Custom QueryDSL queries over backup entities, run against the JPA entity manager through
 * Spring's repository support. Read methods fetch-join each backup's device, pick the latest
 * backup per device with correlated subqueries, and page results with Spring's Pageable. Two
 * search paths share createSearchQuery, which applies the backup filter, the device tag filter and
 * the owner's device security expression. inMemorySearch scans candidates in batches of
 * QUERY_LIMIT and matches backup content in Java with regex or substring predicates, while
 * databaseSearchResult leaves paging to the database. Bulk deletes drop backups by age, by device
 * or by a per-device retention count.
 */
package net.dravevan.data.repository.backup;

import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.QBean;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.jpa.JPQLQuery;
import com.querydsl.jpa.impl.JPAQuery;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.QueryDslUtils;
import net.dravevan.data.repository.RepositoryUtils;
import net.dravevan.data.repository.backup.search.BackupFilter;
import net.dravevan.data.repository.backup.search.BackupSearchResult;
import net.dravevan.data.repository.backup.search.DeviceFilter;
import net.dravevan.data.repository.backup.search.SearchBackupCandidate;
import net.dravevan.data.repository.backup.search.SearchSpecification;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.backup.QBackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.zone.QZoneEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.data.support.PageableExecutionUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import static com.querydsl.core.types.dsl.Expressions.FALSE;
import static com.querydsl.core.types.dsl.Expressions.allOf;
import static com.querydsl.core.types.dsl.Expressions.anyOf;
import static com.querydsl.jpa.JPAExpressions.select;

/**
 * Extends QuerydslRepositorySupport bound to BackupEntity, which supplies the from(), delete() and
 * getQuerydsl() helpers used by every method here.
 */
@Repository
public class BackupRepositoryDefaultImpl extends QuerydslRepositorySupport implements BackupRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(BackupRepositoryDefaultImpl.class);
    /**
     * Batch size for each database round trip in inMemorySearch, and the default row limit in
     * databaseSearchResult when no usable page size is given.
     */
    private static final int QUERY_LIMIT = 500;

    public BackupRepositoryDefaultImpl() {
        super(BackupEntity.class);
    }

    /**
     * Loads every backup whose id is in the list, with its device fetched in the same query. No
     * paging is applied, so the result is a single page whose total equals the list size.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<BackupEntity> findAllByIdentityInAndFetchDevice(
            @NonNull List<Identity> identities) {

        return new PageImpl<>(
                from(QBackupEntity.backupEntity)
                        .join(QBackupEntity.backupEntity.device).fetchJoin()
                        .where(RepositoryUtils.toInPredicate(identities, QBackupEntity.backupEntity.id)).fetch()
        );
    }

    /**
     * Returns, among the given devices, each backup whose createTime equals its device's maximum
     * createTime. If two backups of one device share that maximum time, both are returned.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<BackupEntity> findAllLatestBackupsByDeviceIdentityIn(
            @NonNull List<Identity> deviceIdentities,
            @NonNull Pageable pageable) {

        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QBackupEntity backup = QBackupEntity.backupEntity;
        QBackupEntity backupSubSelect = QBackupEntity.backupEntity;

        JPQLQuery<BackupEntity> query =
                from(backup)
                        .join(backup.device, device).fetchJoin()
                        .where(backup.createTime.eq(
                                select(backupSubSelect.createTime.max())
                                        .from(backupSubSelect)
                                        .where(backupSubSelect.device.id.eq(device.id))
                        )
                                .and(RepositoryUtils.toInPredicate(deviceIdentities, backup.device.id)));

        // Adds the pageable's offset, limit and sort to the query before it runs.
        Objects.requireNonNull(getQuerydsl()).applyPagination(pageable, query);

        // The count query is passed as a supplier, so Spring only runs it when the total cannot be
        // inferred from the fetched page, such as a partial first page.
        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    /**
     * Loads backups visible through the device reduction, optionally narrowed to given backup ids.
     * Only the fields flagged in the descriptor are selected and set on the returned beans.
     * Paging, when present, also sets the order.
     */
    @Override
    @Transactional(readOnly = true)
    public List<BackupEntity> findBackups(@NonNull Identity accountIdentity,
                                          Set<Long> backupReductionIds,
                                          Set<Long> deviceReductionIds,
                                          BackupEntityDescriptor entityDescriptor,
                                          Optional<Pageable> pageable) {

        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QBackupEntity backup = QBackupEntity.backupEntity;

        // The projection is built first because it decides which columns the select clause
        // carries.
        QBean<BackupEntity> selectExpression = projection(entityDescriptor, backup);

        BooleanBuilder whereClause = new BooleanBuilder();

        // Runs first on the empty builder, so the device part becomes the base of the where clause
        // that the backup-id group is ANDed onto.
        applyDeviceReduction(whereClause, deviceReductionIds, accountIdentity, device);

        // An empty set adds no backup restriction. Otherwise the ids are ORed inside their own
        // builder so they stay one group, e.g. {4, 9} gives (id = 4 or id = 9) ANDed with the
        // device part.
        if (!backupReductionIds.isEmpty()) {
            BooleanBuilder backupExpression = new BooleanBuilder();
            for (Long backupId : backupReductionIds) {
                backupExpression.or(backup.id.eq(backupId));
            }
            whereClause.and(backupExpression);
        }

        JPQLQuery<BackupEntity> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(selectExpression)
                .from(backup)
                .join(backup.device, device)
                .where(whereClause);

        // Without a pageable the query has no offset, limit or ordering and returns every matching
        // row.
        pageable.ifPresent(pageRequest -> {
            query.offset(pageRequest.getOffset());
            query.limit(pageRequest.getPageSize());
            query.orderBy(QueryDslUtils.convert(backup, pageRequest).toArray(new OrderSpecifier[0]));
        });

        return query.fetch();
    }

    /**
     * Counts backups under the same device reduction as findBackups. The device path comes from
     * backup.device rather than from an explicit join.
     */
    @Override
    @Transactional(readOnly = true)
    public long countBackups(@NonNull Identity accountIdentity, Set<Long> deviceReductionIds) {

        QBackupEntity backup = QBackupEntity.backupEntity;
        QDeviceEntity device = backup.device;
        BooleanBuilder whereClause = new BooleanBuilder();

        applyDeviceReduction(whereClause, deviceReductionIds, accountIdentity, device);

        JPQLQuery<BackupEntity> query = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(backup)
                .from(backup)
                .where(whereClause);

        return query.fetchCount();
    }

    /**
     * Filters backups by the database-side device, backup and owner conditions, then matches each
     * candidate's content in Java. The requested page is cut out of the matched items, not out of
     * the raw rows. The whole candidate set is always scanned, so the total match count covers
     * every matching backup.
     */
    @Override
    @Transactional(readOnly = true)
    public BackupSearchResult inMemorySearch(
            @NonNull SearchSpecification searchSpecification,
            @NonNull DeviceFilter deviceFilter,
            @NonNull BackupFilter backupFilter,
            Pageable pageable,
            @NonNull Identity ownerIdentity) {

        final Predicate<SearchBackupCandidate> searchSpecPredicate;

        // The predicate is built before any query runs, so a bad regex returns an error result
        // without touching the database.
        try {
            searchSpecPredicate = getSearchPredicate(
                    searchSpecification.getSearchTerm(),
                    searchSpecification.isRegexSearch(),
                    searchSpecification.isInvertSearch());
        } catch (PatternSyntaxException e) {
            log.warn(
                    "Invalid regex syntax: '{}'",
                    e.getMessage());

            return BackupSearchResult
                    .builder()
                    .errorMessage(e.getMessage())
                    .build();
        }

        JPQLQuery<SearchBackupCandidate> query = createSearchQuery(
                deviceFilter,
                backupFilter,
                ownerIdentity);

        // Total candidate rows before content matching; it bounds the batch loop below.
        final long totalBackupCount = query.fetchCount();

        // With no candidates the result has an empty set and neither pageable nor total set.
        if (totalBackupCount == 0) {
            return BackupSearchResult.builder().searchCandidates(Collections.emptySet()).build();
        }

        final Set<SearchBackupCandidate> result = new LinkedHashSet<>();
        long pageSize = QUERY_LIMIT;
        long queryOffset = 0L;
        final long queryLimit = QUERY_LIMIT;
        long currentMatchedItemIndex = 0;
        // The window [firstItemToAddIndex, lastItemToAddIndex) is counted over matched items only.
        // Without a pageable it keeps the first QUERY_LIMIT matches.
        long firstItemToAddIndex = 0;
        long lastItemToAddIndex = firstItemToAddIndex + pageSize;
        long totalMatchedItemCount = 0;

        // E.g. page 2 with size 20 gives offset 40, so matches 40 to 59 are kept.
        if (Objects.nonNull(pageable)) {
            pageSize = pageable.getPageSize();
            firstItemToAddIndex = pageable.getOffset();
            lastItemToAddIndex = firstItemToAddIndex + pageSize;
        }
        // The limit is set once; only the offset changes per batch. The fixed ordering from
        // createSearchQuery keeps batches consistent across round trips.
        query.limit(queryLimit);

        // E.g. 1,200 candidates are read in three batches at offsets 0, 500 and 1000.
        for (; queryOffset < totalBackupCount; queryOffset += queryLimit) {
            query.offset(queryOffset);

            List<SearchBackupCandidate> queryResult = query.fetch();

            for (SearchBackupCandidate b : queryResult) {

                if (searchSpecPredicate.test(b)) {
                    totalMatchedItemCount++;
                    // Every match raises totalMatchedItemCount, but only matches inside the window
                    // are added; the LinkedHashSet keeps them in query order.
                    if (currentMatchedItemIndex >= firstItemToAddIndex
                            && currentMatchedItemIndex < lastItemToAddIndex) {
                        result.add(b);
                    }
                    currentMatchedItemIndex++;
                }
            }
        }
        return BackupSearchResult
                .builder()
                .searchCandidates(result)
                .pageable(pageable)
                .totalMatchedItemCount(totalMatchedItemCount)
                .build();
    }

    @Override
    @Transactional(readOnly = true)
    public BackupSearchResult databaseSearch(
        @NonNull SearchSpecification searchSpecs, @NonNull DeviceFilter deviceFilter,
        @NonNull BackupFilter backupFilter, Pageable pageable, @NonNull Identity ownerIdentity) {
        // Passes a null expression, so the result rests only on the device, backup and owner
        // conditions from createSearchQuery.
        return databaseSearchResult(null, deviceFilter, backupFilter, pageable, ownerIdentity);
    }

    /**
     * Runs the shared search query with an optional extra condition and lets the database apply
     * paging. The total reported is the database count of all matching rows.
     */
    public BackupSearchResult databaseSearchResult(
            BooleanExpression searchSpecs,
            @NonNull DeviceFilter deviceFilter,
            @NonNull BackupFilter backupFilter,
            Pageable pageable, @NonNull Identity ownerIdentity) {

        JPQLQuery<SearchBackupCandidate> query = createSearchQuery(
                deviceFilter,
                backupFilter,
                ownerIdentity);

        // A null expression adds no condition.
        if(searchSpecs != null) {
            query.where(searchSpecs);
        }

        final long totalBackupCount = query.fetchCount();

        if (totalBackupCount == 0) {
            return BackupSearchResult.builder().searchCandidates(Collections.emptySet()).build();
        }

        long queryOffset = 0L;
        long queryLimit = QUERY_LIMIT;
        if (Objects.nonNull(pageable)) {
            // Offset comes from page number times size, e.g. page 3 with size 25 gives offset 75
            // and limit 25.
            queryOffset = (long) pageable.getPageNumber() * pageable.getPageSize();
            // A page size of 0 keeps the QUERY_LIMIT default instead of a limit of zero.
            if (pageable.getPageSize() != 0) {
                queryLimit = pageable.getPageSize();
            }
        }
        query.offset(queryOffset);
        query.limit(queryLimit);

        return BackupSearchResult
                .builder()
                .searchCandidates(new LinkedHashSet<>(query.fetch()))
                .pageable(pageable)
                .totalMatchedItemCount(totalBackupCount)
                .build();
    }

    /**
     * True when at least one backup row has this id.
     */
    @Override
    @Transactional(readOnly = true)
    public Boolean exists(Long id) {
        return from(QBackupEntity.backupEntity)
                .where(QBackupEntity.backupEntity.id.eq(id))
                .fetchCount() > 0L;
    }

    /**
     * Bulk-deletes, in one statement, backups created before the deadline that have no
     * lastValidTime. Returns the number of rows removed.
     */
    @Override
    @Transactional
    public long deleteUniqueBackupsOlderThan(Long expiryDeadLine) {

        QBackupEntity qBackup = QBackupEntity.backupEntity;

        return delete(qBackup)
                .where(qBackup.createTime.lt(expiryDeadLine)
                        .and(qBackup.lastValidTime.isNull()))
                .execute();
    }

    /**
     * Bulk-deletes backups whose lastValidTime is set and earlier than the deadline. Their
     * createTime is not checked.
     */
    @Override
    @Transactional
    public long deleteRepeatedBackupsOlderThan(Long expiryDeadLine) {

        QBackupEntity qBackup = QBackupEntity.backupEntity;

        return delete(qBackup)
                .where(qBackup.lastValidTime.isNotNull()
                        .and(qBackup.lastValidTime.lt(expiryDeadLine)))
                .execute();
    }

    /**
     * Bulk-deletes every backup belonging to any of the given devices and returns the row count.
     */
    @Override
    @Transactional
    public long deleteBackupsForDevices(@NonNull Set<DeviceEntity> devices) {

        QBackupEntity qBackup = QBackupEntity.backupEntity;

        return delete(qBackup)
                .where(qBackup.device.in(devices))
                .execute();
    }

    /**
     * Keeps, per device, the newest `retention` backups by id and deletes the rest. Newness is
     * judged by id, not createTime. Runs in two steps: select the ids, then delete them by id
     * list.
     */
    @Override
    @Transactional
    public long keepLatestBackupsBasedOnRetention(int retention) {
        final QBackupEntity backup1 = new QBackupEntity("backup1");
        final QBackupEntity backup2 = new QBackupEntity("backup2");
        // For each backup the subquery counts backups of the same device with an id at or above
        // its own, itself included. E.g. retention 3 and ids 1 to 5 give counts 5, 4, 3, 2, 1, so
        // ids 1 and 2 exceed 3 and are deleted. Retention 0 selects every backup.
        final List<Long> idsToDelete = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(backup1.id)
                .from(backup1)
                .where(select(backup2.count())
                        .from(backup2)
                        .where(backup2.device.eq(backup1.device).and(backup2.id.goe(backup1.id))).gt((long) retention))
                .fetch();

        // Skips the delete when nothing is selected, avoiding an IN clause over an empty list.
        if (!idsToDelete.isEmpty()) {
            delete(backup1)
                    .where(backup1.id.in(idsToDelete))
                    .execute();
        }

        log.debug(
                "[keepLatestBackupsBasedOnRetention] deleted = '{}'",
                idsToDelete.size());

        // Reports the selected id count, not the row count returned by the delete.
        return idsToDelete.size();
    }

    /**
     * Loads one backup with its device fetched in the same query, or null when no row has the id.
     */
    @Override
    @Transactional(readOnly = true)
    public BackupEntity findById(Long id) {

        return from(QBackupEntity.backupEntity)
                .join(QBackupEntity.backupEntity.device).fetchJoin()
                .where(QBackupEntity.backupEntity.id.eq(id))
                .fetchFirst();
    }

    /**
     * Picks the newest backup by createTime among backups of the given device, or null when the
     * device has none.
     */
    @Override
    @Transactional(readOnly = true)
    public BackupEntity findFirstByDevice_IdOrderByCreateTimeDesc(Long id) {
        QBackupEntity qBackup = QBackupEntity.backupEntity;

        return from(qBackup)
                .where(qBackup.id.in(
                        select(qBackup.id)
                                .from(qBackup)
                                .where(qBackup.device.id.in(id))
                )).orderBy(qBackup.createTime.desc())
                .fetchFirst();
    }

    /**
     * Finds the earliest createTime among backups the owner may see, or null when there are none.
     * A device counts when the owner owns it, when the account has no tags at all, or when the
     * account is linked to a tag on the device or on its zone.
     */
    @Override
    @Transactional(readOnly = true)
    public Long getFirstBackupCreateTimeCustom(SystemAccountEntity owner) {

        log.debug("[getFirstBackupCreateTimeCustom] owner = '{}'", owner);

        QBackupEntity backup = QBackupEntity.backupEntity;
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QTagEntity tagOnDevice = new QTagEntity("tagOnDevice");
        QSystemAccountToTagEntity accountToDeviceTag = new QSystemAccountToTagEntity("accountToDeviceTag");
        QZoneEntity zone = QZoneEntity.zoneEntity;
        QTagEntity tagOnZone = new QTagEntity("tagOnZone");
        QSystemAccountToTagEntity accountToTagZone = new QSystemAccountToTagEntity("accountToTagZone");
        QSystemAccountToTagEntity sat = QSystemAccountToTagEntity.systemAccountToTagEntity;

        // Counts the tag links of this account. A null or zero count makes the account untagged.
        final Long tagsAppliedOnAccount = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(sat.count())
                .from(sat)
                .where(sat.account.id.eq(owner.getId()))
                .fetchOne();

        final boolean isAccountTagged = tagsAppliedOnAccount != null && tagsAppliedOnAccount > 0;

        // Left joins keep backups whose device has no tags, no zone or no zone tags, so ownership
        // alone can still match them. min() runs over all joined rows.
        final Long result = getQuerydsl().createQuery()
                .select(backup.createTime.min())
                .from(backup)
                .leftJoin(backup.device, device)
                .leftJoin(device.tags, tagOnDevice)
                .leftJoin(accountToDeviceTag).on(tagOnDevice.id.eq(accountToDeviceTag.tag.id))
                .leftJoin(device.zone, zone)
                .leftJoin(zone.tags, tagOnZone)
                .leftJoin(accountToTagZone).on(tagOnZone.id.eq(accountToTagZone.tag.id))
                .where(
                        anyOf(
                                device.owner.id.eq(owner.getId()),
                                allOf(
                                        device.owner.isNull().or(device.owner.id.ne(owner.getId())),
                                        FALSE.eq(isAccountTagged)
                                ),
                                anyOf(
                                        accountToDeviceTag.account.id.eq(owner.getId()),
                                        accountToTagZone.account.id.eq(owner.getId())
                                )
                        )
                )
                .fetchOne();

        log.debug(
                "[getFirstBackupCreateTimeCustom] returning = '{}'",
                result);

        return result;
    }

    /**
     * Loads all backups of the given device, comparing the device entity itself rather than its
     * id.
     */
    @Override
    @Transactional(readOnly = true)
    public List<BackupEntity> findByDevice(DeviceEntity device) {
        QBackupEntity qBackup = QBackupEntity.backupEntity;
        QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        return from(qBackup)
                .join(qBackup.device, qDevice)
                .where(qBackup.device.eq(device))
                .fetch();
    }

    /**
     * Pages one device's backups, newest first, with the device fetched in the same query.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<BackupEntity> findAllByDevice_IdAndOrderByCreateTimeDesc(
        Long deviceId, Pageable pageable) {
        QBackupEntity qBackup = QBackupEntity.backupEntity;
        QDeviceEntity qDevice = QDeviceEntity.deviceEntity;

        JPQLQuery<BackupEntity> query = from(qBackup)
            .join(qBackup.device, qDevice).fetchJoin()
            .where(qBackup.device.id.eq(deviceId))
            .orderBy(qBackup.createTime.desc());

        // The pageable adds offset, limit and its own sort to the createTime ordering already set.
        Objects.requireNonNull(getQuerydsl()).applyPagination(pageable, query);

        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    /**
     * Same latest-per-device selection as findAllLatestBackupsByDeviceIdentityIn, but across all
     * devices, paged.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<BackupEntity> findAllLatestBackups(@NonNull Pageable pageable) {
        QBackupEntity qBackup = QBackupEntity.backupEntity;
        QBackupEntity backupSubSelect = QBackupEntity.backupEntity;
        QDeviceEntity qDevice = QDeviceEntity.deviceEntity;
        JPQLQuery<BackupEntity> query = from(qBackup)
                .join(qBackup.device, qDevice).fetchJoin()
                .where(qBackup.createTime.eq(
                        select(backupSubSelect.createTime.max())
                                .from(backupSubSelect)
                                .where(backupSubSelect.device.id.eq(qDevice.id))
                        )
                );

        Objects.requireNonNull(getQuerydsl()).applyPagination(pageable, query);

        return PageableExecutionUtils.getPage(query.fetch(), pageable, query::fetchCount);
    }

    /**
     * Counts backups that pass the backup and device filters. When ownerId is null the ownership
     * condition is left out.
     */
    @Override
    @Deprecated
    @Transactional(readOnly = true)
    public long getBackupsCountByBackupAndDeviceFilters(
            @NonNull BackupFilter backupFilter,
            @NonNull DeviceFilter deviceFilter,
            @NonNull Long ownerId) {

        QBackupEntity backup = QBackupEntity.backupEntity;

        BooleanExpression backupExpr = backupFilter(backup, backupFilter);
        BooleanExpression deviceExpr = deviceFilter(backup, deviceFilter);

        BooleanExpression queryExpr = addDeviceOwnerCondition(backup.device, ownerId, backupExpr, deviceExpr);

        JPAQuery countQuery = Objects.requireNonNull(getQuerydsl()).createQuery().from(backup).where(queryExpr);

        return countQuery.fetchCount();
    }

    /**
     * Fetches search candidates with the same filters, projection and ordering as
     * createSearchQuery, but the caller gives limit and offset and ownership is optional.
     */
    @Override
    @Transactional(readOnly = true)
    @Deprecated
    public Set<SearchBackupCandidate> getBackupsByBackupAndDeviceFilters(
            @NonNull BackupFilter backupFilter,
            @NonNull DeviceFilter deviceFilter, long queryLimit, long offset,
            @NonNull Long ownerId) {

        QBackupEntity backup = QBackupEntity.backupEntity;
        QZoneEntity zone = QZoneEntity.zoneEntity;
        QDeviceEntity device = QDeviceEntity.deviceEntity;

        BooleanExpression backupExpr = backupFilter(backup, backupFilter);
        BooleanExpression deviceExpr = deviceFilter(backup, deviceFilter);

        BooleanExpression queryExpr = addDeviceOwnerCondition(backup.device, ownerId, backupExpr, deviceExpr);

        JPQLQuery<SearchBackupCandidate> query = from(backup)
                .where(queryExpr)
                .innerJoin(backup.device, device)
                .innerJoin(device.zone, zone)
                .limit(queryLimit)
                .offset(offset)
                .orderBy(
                        zone.name.asc(),
                        backup.device.address.asc(),
                        backup.createTime.desc(),
                        backup.id.desc())
                .select(Projections.<SearchBackupCandidate>constructor(SearchBackupCandidate.class,
                        backup.id.as("backupId"),
                        backup.bytesBackup.as("content"),
                        backup.createTime.as("backupCreateTime"),
                        backup.lastValidTime.as("backupValidUntil"),
                        device.id.as("deviceId"),
                        device.address.as("deviceAddress"),
                        device.description.as("deviceDescription"),
                        zone.id.as("zoneId"),
                        zone.name.as("zoneName")
                ));

        return new LinkedHashSet<>(query.fetch());
    }

    /**
     * With no reduction ids the clause is the account's device security expression. Otherwise each
     * id is ORed onto the builder, so the given device ids alone form the device clause and the
     * security expression is not added.
     */
    private void applyDeviceReduction(BooleanBuilder whereClause,
                                      Set<Long> deviceReductionIds,
                                      Identity accountIdentity,
                                      QDeviceEntity device) {

        if (deviceReductionIds.isEmpty()) {
            whereClause.and(QueryDslUtils.deviceSecurityExpression(
                    device, accountIdentity.getId()));

        } else {
            for (Long deviceId : deviceReductionIds) {
                whereClause.or(device.id.eq(deviceId));
            }
        }
    }

    /**
     * Builds a bean projection holding only the fields the descriptor flags for fetching;
     * unflagged fields keep their defaults on the returned entities. The LinkedHashSet keeps the
     * select order.
     */
    private QBean<BackupEntity> projection(BackupEntityDescriptor entityDescriptor, QBackupEntity backup) {
        final Collection<Expression<?>> selectExpressions = new LinkedHashSet<>();

        if (entityDescriptor.getId().isFetch()) {
            selectExpressions.add(backup.id);
        }

        if (entityDescriptor.getCreateTime().isFetch()) {
            selectExpressions.add(backup.createTime);
        }

        if (entityDescriptor.getLastValidTime().isFetch()) {
            selectExpressions.add(backup.lastValidTime);
        }

        if (entityDescriptor.getDevice().isFetch()) {
            selectExpressions.add(backup.device);
        }

        if (entityDescriptor.getBytesBackup().isFetch()) {
            selectExpressions.add(backup.bytesBackup);
        }

        if (entityDescriptor.getType().isFetch()) {
            selectExpressions.add(backup.type);
        }

        return Projections.bean(BackupEntity.class, selectExpressions.toArray(new Expression[0]));
    }

    /**
     * Turns the backup filter type into a condition. ALL yields null, which the allOf calls in the
     * callers skip, so no backup condition is applied.
     */
    BooleanExpression backupFilter(@NonNull QBackupEntity backup, @NonNull BackupFilter filter) {
        BooleanExpression result = null;
        switch (filter.getType()) {
            case LATEST:
                final QBackupEntity otherBackup = new QBackupEntity("maxCreateTimeBackup");
                // A backup matches only if it has its device's latest createTime and, among the
                // device's backups at that time, the highest id. Several backups sharing the latest
                // time therefore reduce to the one holding the highest id.
                result = backup.createTime.eq(select(otherBackup.createTime.max())
                    .from(otherBackup).where(backup.device.eq(otherBackup.device)))
                    .and(backup.id.eq(select(otherBackup.id.max())
                        .from(otherBackup).where(backup.device.eq(otherBackup.device)
                            .and(otherBackup.createTime.eq(backup.createTime)))));
                break;
            case ALL:
                break;
            // Matches backups whose lifetime overlaps the range: created at or before until, and
            // either created or still valid at or after since. E.g. since 100 and until 200 match
            // a backup created at 50 with lastValidTime 150, but not one created at 250.
            case TIME_RANGE:
                result = allOf(backup.createTime.loe(filter.getUntil()),
                    anyOf(backup.createTime.goe(filter.getSince()),
                        backup.lastValidTime.goe(filter.getSince())));
                break;
            // Any other type matches every backup, since ids are never null.
            default:
                result = backup.id.isNotNull();
        }
        return result;
    }

    /**
     * Combines the filter expressions with the owner's device security expression. Null filter
     * expressions drop out of allOf.
     */
    private BooleanExpression addDeviceOwnerCondition(
            QDeviceEntity device,
            Long ownerId,
            BooleanExpression backupExpr,
            BooleanExpression deviceExpr) {

        if (ownerId != null) {
            return allOf(
                    QueryDslUtils.deviceSecurityExpression(device, ownerId),
                    backupExpr,
                    deviceExpr
            );
        } else {
            // do not add device owner condition if ownerId is not present
            return allOf(backupExpr, deviceExpr);
        }
    }

    /**
     * For TAGGED, a backup matches when its device or its device's zone has a tag whose name is in
     * the filter's list. Other types give null, meaning no device condition.
     */
    BooleanExpression deviceFilter(@NonNull QBackupEntity backup, @NonNull DeviceFilter filter) {
        return DeviceFilter.Type.TAGGED == filter.getType()
                ? backup.device.tags.any().name.in(filter.getTagNames())
                    .or(backup.device.zone.tags.any().name.in(filter.getTagNames()))
                : null;
    }

    /**
     * Builds the shared candidate query: backups joined to device and zone and projected into
     * SearchBackupCandidate. The owner security expression is always applied. Inner joins drop
     * backups whose device has no zone.
     */
    private JPQLQuery<SearchBackupCandidate> createSearchQuery(@NonNull DeviceFilter deviceFilter, @NonNull BackupFilter backupFilter, @NonNull Identity ownerIdentity){

        QBackupEntity backup = QBackupEntity.backupEntity;
        QZoneEntity zone = QZoneEntity.zoneEntity;
        QDeviceEntity device = QDeviceEntity.deviceEntity;

        BooleanExpression backupExpr = backupFilter(backup, backupFilter);
        BooleanExpression deviceExpr = deviceFilter(backup, deviceFilter);

        return from(backup)
                .innerJoin(backup.device, device)
                .innerJoin(device.zone, zone)
                .select(Projections.<SearchBackupCandidate>constructor(SearchBackupCandidate.class,
                        backup.id.as("backupId"),
                        backup.bytesBackup.as("content"),
                        backup.createTime.as("backupCreateTime"),
                        backup.lastValidTime.as("backupValidUntil"),
                        device.id.as("deviceId"),
                        device.address.as("deviceAddress"),
                        device.description.as("deviceDescription"),
                        zone.id.as("zoneId"),
                        zone.name.as("zoneName")
                ))
                .where(allOf(
                        QueryDslUtils.deviceSecurityExpression(
                                backup.device, ownerIdentity.getId()),
                        backupExpr,
                        deviceExpr))
                .orderBy(
                        zone.name.asc(),
                        backup.device.address.asc(),
                        backup.createTime.desc(),
                        backup.id.desc());
    }

    /**
     * Picks regex or substring matching; inversion negates the chosen predicate so it keeps the
     * non-matching backups.
     */
    private static Predicate<SearchBackupCandidate> getSearchPredicate(
            @NonNull String term, boolean isRegexSearch, boolean isInvertSearch) throws PatternSyntaxException {

        final Predicate<SearchBackupCandidate> predicate;
        if (isRegexSearch) {
            predicate = new NewRegexMatchPredicate(term);

        } else {
            predicate = new NewContainsPredicate(term);
        }

        return isInvertSearch ? predicate.negate() : predicate;
    }

    /**
     * Regex match over the content decoded as UTF-8. find() succeeds on a match anywhere in the
     * text, and matching is case-sensitive unless the pattern sets flags.
     */
    private static class NewRegexMatchPredicate implements Predicate<SearchBackupCandidate> {

        @NonNull
        private final Pattern pattern;

        private NewRegexMatchPredicate(String term) {
            // Pattern.compile throws PatternSyntaxException for an invalid term, which
            // inMemorySearch catches and reports.
            this.pattern = Pattern.compile(term);
        }

        @Override
        public boolean test(SearchBackupCandidate backup) {
            return pattern
                .matcher(new String(backup.getContent(), StandardCharsets.UTF_8))
                .find();
        }
    }

    /**
     * Case-insensitive substring match: the term is lowercased once here and each decoded content
     * string is lowercased per test.
     */
    private static class NewContainsPredicate implements Predicate<SearchBackupCandidate> {

        @NonNull
        private final String term;

        private NewContainsPredicate(String term) {
            this.term = term.toLowerCase();
        }

        @Override
        public boolean test(SearchBackupCandidate backup) {
            return new String(backup.getContent(), StandardCharsets.UTF_8)
                .toLowerCase().contains(term);
        }
    }
}
