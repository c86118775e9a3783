/*
 * Implements the custom backup queries of the repository with Querydsl over JPA: counts, candidate
 * listings, content fetches, text search, export grouping and bulk deletion. Several reads combine
 * the backup and device filters built by QueryDslUtils with deviceSecurityExpression for the
 * requesting account, join each backup to its device and zone, and order by zone name, device
 * address, newest creation time and then highest id. Text search runs either in memory, reading
 * matching rows in batches of 500 and testing each backup with a Java predicate, or in the
 * database through PostgreSQL or MySQL content templates. Both search paths group the returned
 * backups per device in a newest-first set. Command-based fetches and counts share
 * applyDeviceReduction, and fetches select only the fields the descriptor asks for through
 * projection.
 */
package net.dravevan._new.application.backup.adapter.persistence.impl.repository;

import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.group.Group;
import com.querydsl.core.group.GroupBy;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Projections;
import com.querydsl.core.types.QBean;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.persistence.impl.projection.SearchBackupCandidate;
import net.dravevan._new.application.backup.domain.BackupModel;
import net.dravevan._new.application.backup.use_case.command.BackupFilter;
import net.dravevan._new.application.backup.use_case.command.DeviceFilter;
import net.dravevan.business.database.Database;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.database.DatabaseType;
import net.dravevan.dto.search.BackupSearchRequest;
import net.dravevan.dto.search.BackupSearchResult;
import net.dravevan.dto.search.Paginator;
import net.dravevan.dto.search.SearchSpecs;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.QBackup;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QSystemAccountToTag;
import net.dravevan.schema.QTag;
import net.dravevan.schema.QZone;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Zone;
import net.dravevan.service.priv.impl.device.backup.export.domain.model.ExportType;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupCountCommand;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupEntityDescriptor;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupGetCommand;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.DeviceReduction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

import static com.querydsl.core.group.GroupBy.groupBy;
import static com.querydsl.core.types.dsl.Expressions.FALSE;
import static com.querydsl.core.types.dsl.Expressions.allOf;
import static com.querydsl.core.types.dsl.Expressions.anyOf;
import static com.querydsl.core.types.dsl.Expressions.booleanTemplate;
import static net.dravevan.business.database.search.QueryDslUtils.deviceSecurityExpression;

public class BackupRepositoryImpl extends QuerydslRepositorySupport implements BackupRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(BackupRepositoryImpl.class);

    /**
     * Batch size for each fetch in inMemorySearch, and the default row limit in databaseSearch
     * when no page size is given.
     */
    private static final int QUERY_LIMIT = 500;

    @PersistenceContext
    private EntityManager em;

    /**
     * Resolved lazily through an ObjectProvider, so this repository can still be built when no
     * Database bean exists.
     */
    private final ObjectProvider<Database> databaseProvider;

    public BackupRepositoryImpl(ObjectProvider<Database> databaseProvider) {
        // Sets Backup as the domain class for the from() and delete() helpers inherited from
        // QuerydslRepositorySupport.
        super(Backup.class);
        this.databaseProvider = databaseProvider;
    }

    @Override
    public void runCheckpoint() {
        // getIfAvailable returns null rather than throwing when no Database bean is present, and
        // in that case the checkpoint is skipped without any error.
        Database database = databaseProvider.getIfAvailable();

        if (database != null) {
            database.runHsqlCheckpoint();
        }
    }

    /**
     * Counts with the same combined condition that getBackupsByBackupAndDeviceFilters uses, so
     * callers can size pages that match the listing.
     */
    @Override
    @Transactional(readOnly = true)
    public long getBackupsCountByBackupAndDeviceFilters(@NonNull BackupFilter backupFilter, @NonNull DeviceFilter deviceFilter, @NonNull Long ownerId) {

        QBackup backup = QBackup.backup;

        BooleanExpression backupExpr = QueryDslUtils.backupFilter(backup, backupFilter);
        BooleanExpression deviceExpr = QueryDslUtils.deviceFilter(backup, deviceFilter);

        // Ownership is added as one more conjunct, so a backup counts only if it passes the backup
        // filter, the device filter and the security check.
        BooleanExpression queryExpr = addDeviceOwnerCondition(backup.device, ownerId, backupExpr, deviceExpr);

        return getQuerydsl().createQuery()
                .from(backup)
                .where(queryExpr)
                .fetchCount();
    }

    /**
     * The results are ordered by zone name, device address, createTime descending and id
     * descending; the id is the final tiebreaker, so rows keep a stable position across offset and
     * limit pages.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<SearchBackupCandidate> getBackupsByBackupAndDeviceFilters(@NonNull BackupFilter backupFilter,
                                                                         @NonNull DeviceFilter deviceFilter,
                                                                         long queryLimit,
                                                                         long offset,
                                                                         @NonNull Long ownerId) {

        QBackup backup = QBackup.backup;
        QZone zone = QZone.zone;
        QDevice device = QDevice.device;

        BooleanExpression backupExpr = QueryDslUtils.backupFilter(backup, backupFilter);
        BooleanExpression deviceExpr = QueryDslUtils.deviceFilter(backup, deviceFilter);

        // Same condition as the count method; the two must stay in step, or page counts will not
        // match the listing.
        BooleanExpression queryExpr = addDeviceOwnerCondition(backup.device, ownerId, backupExpr, deviceExpr);

        // Inner joins drop backups whose device or zone is missing. The constructor projection
        // fills SearchBackupCandidate by argument order (id, content, create time, valid-until,
        // device id, address, zone id, zone name), not by alias. The LinkedHashSet keeps the
        // database order.
        return new LinkedHashSet<>(from(backup)
                .where(queryExpr)
                .innerJoin(backup.device, device)
                .innerJoin(device.zone, zone)
                .limit(queryLimit)
                .offset(offset)
                .orderBy(zone.name.asc(), backup.device.address.asc(), backup.createTime.desc(), backup.id.desc())
                .select(Projections.constructor(SearchBackupCandidate.class,
                        backup.id.as("backupId"),
                        backup.bytesBackup.as("content"),
                        backup.createTime.as("backupCreateTime"),
                        backup.lastValidTime.as("backupValidUntil"),
                        device.id.as("deviceId"),
                        device.address.as("deviceAddress"),
                        zone.id.as("zoneId"),
                        zone.name.as("zoneName")
                ))
                .fetch());
    }

    /**
     * Loads only id, content bytes and type for the given ids. No ordering is applied, so the set
     * follows whatever order the database returns.
     */
    @Override
    public Set<BackupModel> getBackupsContent(@NonNull Set<Long> backupIds) {
        QBackup backup = QBackup.backup;

        return new LinkedHashSet<>(from(backup)
                .select(Projections.constructor(BackupModel.class, backup.id, backup.bytesBackup.as("content"), backup.type.as("contentType")))
                .where(backup.id.in(backupIds))
                .fetch());
    }

    /**
     * Returns the smallest backup createTime among the backups the account may see, or null when
     * no row qualifies, since SQL MIN over no rows is null.
     */
    @Override
    public Long getFirstBackupCreateTimeCustom(SystemAccount owner) {
        log.debug("[getFirstBackupCreateTimeCustom] owner = '{}'", owner);

        QBackup backup = QBackup.backup;
        QDevice device = QDevice.device;
        QTag tagOnDevice = new QTag("tagOnDevice");
        QSystemAccountToTag accountToDeviceTag = new QSystemAccountToTag("accountToDeviceTag");

        QZone zone = QZone.zone;
        QTag tagOnZone = new QTag("tagOnZone");
        QSystemAccountToTag accountToTagZone = new QSystemAccountToTag("accountToTagZone");

        QSystemAccountToTag sat = QSystemAccountToTag.systemAccountToTag;
        // Counts the tags linked to the account; this decides the untagged-account branch of the
        // visibility rule below.
        Long tagsAppliedOnAccount = getQuerydsl().createQuery()
                .select(sat.count())
                .from(sat)
                .where(sat.account.id.eq(owner.getId()))
                .fetchOne();

        // A null count is treated as untagged, the same as zero.
        boolean isAccountTagged = (tagsAppliedOnAccount != null && tagsAppliedOnAccount > 0L);

        // A backup is visible when its device belongs to the owner; or when the device has another
        // owner or none and the account has no tags; or when a tag on the device or on its zone is
        // linked to the account. The left joins can repeat a backup once per matching tag, but MIN
        // is unaffected.
        Long result = getQuerydsl().createQuery()
                .select(backup.createTime.min())
                .from(backup)
                .leftJoin(backup.device, device)
                .leftJoin(device.tags, tagOnDevice)
                .leftJoin(accountToDeviceTag).on(
                        tagOnDevice.id.eq(accountToDeviceTag.tag.id))
                .leftJoin(device.zone, zone)
                .leftJoin(zone.tags, tagOnZone)
                .leftJoin(accountToTagZone).on(
                        tagOnZone.id.eq(accountToTagZone.tag.id)
                )
                .where(
                        anyOf(
                                device.owner.id.eq(owner.getId()),
                                allOf(
                                        device.owner.isNull().or(
                                                device.owner.id.ne(owner.getId())
                                        ),
                                        FALSE.eq(isAccountTagged)
                                ),
                                anyOf(
                                        accountToDeviceTag.account.id.eq(owner.getId()),
                                        accountToTagZone.account.id.eq(owner.getId())
                                )
                        )
                )
                .fetchOne();

        log.debug("[getFirstBackupCreateTimeCustom] returning = '{}'", result);

        return result;
    }

    /**
     * Applies the text search in Java after the database filters, which allows regex and inverted
     * matching on any database at the cost of reading every filtered backup.
     */
    @Override
    @Transactional(readOnly = true)
    public BackupSearchResult inMemorySearch(@NonNull BackupSearchRequest request,
                                             @NonNull SystemAccount owner) {
        java.util.function.Predicate<Backup> searchSpecPredicate;

        // An invalid regex returns a result that carries only the error message and no result map,
        // instead of throwing to the caller.
        try {
            searchSpecPredicate = QueryDslUtils.getSearchPredicate(request.getSearchSpecs());
        } catch (PatternSyntaxException e) {
            log.warn("Invalid regex syntax: '{}'", e.getMessage());
            return BackupSearchResult.builder()
                    .errorMessage(e.getMessage())
                    .build();
        }

        QBackup backup = QBackup.backup;
        BooleanExpression backupExpr = QueryDslUtils.backupFilter(backup, request.getBackupFilter());
        BooleanExpression deviceExpr = QueryDslUtils.deviceFilter(backup, request.getDeviceFilter());

        // The count runs on this query before the fetch joins and ordering are added below; the
        // same query object is then changed in place and reused for every batch.
        JPQLQuery<Backup> query =
                from(backup)
                        .where(allOf(
                                deviceSecurityExpression(backup.device, owner.getId()),
                                backupExpr,
                                deviceExpr
                        ));

        long totalBackupCount = query.fetchCount();

        // An empty filter result returns an empty map with the request attached and no paginator.
        if (totalBackupCount == 0L) {
            return BackupSearchResult.builder()
                    .searchRequest(request)
                    .resultMap(Collections.emptyMap())
                    .build();
        }

        Map<Device, Set<Backup>> result = new LinkedHashMap<>();

        Paginator paginator = request.getPaginator();
        // Matched items are kept in the window [offset, offset + pageSize). With offset 20 and
        // page size 10, the 21st through 30th matches are kept. Without a paginator the window is
        // the first 500 matches.
        long pageSize = paginator == null ? QUERY_LIMIT : paginator.getPageSize();

        long queryLimit = QUERY_LIMIT;
        long currentMatchedItemIndex = 0;
        long firstItemToAddIndex = paginator == null ? 0L : paginator.getOffset();
        long lastItemToAddIndex = firstItemToAddIndex + pageSize;
        long totalMatchedItemCount = 0;

        QZone zone = QZone.zone;
        QDevice device = QDevice.device;
        // The fetch joins load device and zone with each backup, so b.getDevice() in the loop
        // needs no further query. The fixed ordering keeps batch boundaries consistent between
        // successive offset fetches.
        query.innerJoin(backup.device, device).fetchJoin()
                .innerJoin(device.zone, zone).fetchJoin()
                .limit(queryLimit)
                .orderBy(zone.name.asc(), backup.device.address.asc(), backup.createTime.desc(), backup.id.desc());

        // The loop runs once per 500 filtered rows. A count of 1201 gives offsets 0, 500 and 1000.
        for (long queryOffset = 0L; queryOffset < totalBackupCount; queryOffset += queryLimit) {
            query.offset(queryOffset);

            List<Backup> queryResult = query.fetch();

            for (Backup b : queryResult) {
                // totalMatchedItemCount counts every match, including those outside the page
                // window, and becomes the paginator's itemCount.
                if (searchSpecPredicate.test(b)) {
                    totalMatchedItemCount++;

                    // currentMatchedItemIndex advances only on matches, so the window is measured
                    // in matches, not in fetched rows.
                    if (currentMatchedItemIndex >= firstItemToAddIndex
                            && currentMatchedItemIndex < lastItemToAddIndex) {

                        // Each device gets its own TreeSet on first use. The LinkedHashMap keeps
                        // devices in the order of the query's zone and address sort.
                        result.computeIfAbsent(b.getDevice(), k -> new TreeSet<>((backup1, backup2) -> {

                            // The comparator never returns 0, so no backup is ever treated as a
                            // duplicate. For equal create times with both ids present, the higher
                            // id comes first: ids 7 and 9 at the same time give 9, then 7.
                            if (Objects.equals(backup1.getCreateTime(), backup2.getCreateTime())
                                    && Objects.nonNull(backup1.getId())
                                    && Objects.nonNull(backup2.getId())) {

                                return backup1.getId() > backup2.getId() ?
                                        -1 : 1;
                            } else {
                                // Otherwise the newer createTime comes first. For unequal times
                                // where either id is null, the result is decided by createTime
                                // alone.
                                return backup1.getCreateTime() > backup2.getCreateTime() ?
                                        -1 : 1;
                            }
                        }))
                                .add(b);
                    }

                    currentMatchedItemIndex++;
                }
            }
        }

        // Unlike the empty case, this result carries no searchRequest. The paginator is copied
        // with the match total as its itemCount.
        return BackupSearchResult.builder()
                .resultMap(result)
                .paginator(
                        paginator == null ? null : paginator.toBuilder()
                                .itemCount(totalMatchedItemCount)
                                .build())
                .build();
    }

    /**
     * Pushes the content match into SQL, so the database does the filtering and only one page is
     * fetched. The count and itemCount here include the content condition.
     */
    @Override
    @Transactional(readOnly = true)
    public BackupSearchResult databaseSearch(@NonNull BackupSearchRequest request,
                                             @NonNull SystemAccount owner,
                                             @NonNull DatabaseType databaseType) {
        QBackup backup = QBackup.backup;
        BooleanExpression backupExpr = QueryDslUtils.backupFilter(backup, request.getBackupFilter());
        BooleanExpression deviceExpr = QueryDslUtils.deviceFilter(backup, request.getDeviceFilter());

        SearchSpecs searchSpecs = request.getSearchSpecs();
        BooleanExpression dbExpr = null;

        // For PostgreSQL, lo_get reads the large object that the bytesBackup column refers to, and
        // convert_from decodes it as UTF-8 text. The invert and regex flags pick one of four
        // templates.
        if (databaseType.equals(DatabaseType.POSTGRESQL)) {
            if (!searchSpecs.isInvertSearch() && !searchSpecs.isRegexSearch()) {
                // A plain search wraps the term in % for a substring LIKE; the inverted form uses
                // NOT LIKE.
                dbExpr = Expressions.stringTemplate("convert_from(lo_get({0}), 'UTF-8')", backup.bytesBackup).like("%" + request.getSearchSpecs().getTerm() + "%");
            } else if (searchSpecs.isInvertSearch() && !searchSpecs.isRegexSearch()) {
                dbExpr = Expressions.stringTemplate("convert_from(lo_get({0}), 'UTF-8')", backup.bytesBackup).notLike("%" + request.getSearchSpecs().getTerm() + "%");
            } else if (!searchSpecs.isInvertSearch() && searchSpecs.isRegexSearch()) {
                // Regex searches pass the term as a bound parameter into a regexp_matches template
                // compared with 1 or 0.
                dbExpr = Expressions.booleanTemplate("regexp_matches(convert_from(lo_get({0}), 'UTF-8'), {1}) = 1", backup.bytesBackup, request.getSearchSpecs().getTerm());
            } else if (searchSpecs.isInvertSearch() && searchSpecs.isRegexSearch()) {
                dbExpr = Expressions.booleanTemplate("regexp_matches(convert_from(lo_get({0}), 'UTF-8'), {1}) = 0", backup.bytesBackup, request.getSearchSpecs().getTerm());
            }
        }

        // For MySQL, the bytes column is compared directly with the term's bytes, encoded with the
        // platform default charset by String.getBytes().
        if (databaseType.equals(DatabaseType.MYSQL)) {
            if (!searchSpecs.isInvertSearch() && !searchSpecs.isRegexSearch()) {
                dbExpr = booleanTemplate("{0} like {1}", backup.bytesBackup, ("%" + request.getSearchSpecs().getTerm() + "%").getBytes());
            } else if (searchSpecs.isInvertSearch() && !searchSpecs.isRegexSearch()) {
                dbExpr = booleanTemplate("{0} not like {1}", backup.bytesBackup, ("%" + request.getSearchSpecs().getTerm() + "%").getBytes());
            } else if (!searchSpecs.isInvertSearch() && searchSpecs.isRegexSearch()) {
                dbExpr = booleanTemplate("regexp({0}, {1}) = 1", backup.bytesBackup, request.getSearchSpecs().getTerm().getBytes());
            } else if (searchSpecs.isInvertSearch() && searchSpecs.isRegexSearch()) {
                dbExpr = booleanTemplate("regexp({0}, {1}) = 0", backup.bytesBackup, request.getSearchSpecs().getTerm().getBytes());
            }
        }

        // For any other database type dbExpr stays null, and only the security and filter
        // conditions apply.
        JPQLQuery<Backup> query =
                from(backup)
                        .where(allOf(
                                deviceSecurityExpression(backup.device, owner.getId()),
                                backupExpr,
                                deviceExpr
                        ));

        if (dbExpr != null) {
            query.where(dbExpr);
        }

        // The count includes dbExpr and is taken before the fetch joins are added.
        long totalBackupCount = query.fetchCount();

        if (totalBackupCount == 0L) {
            return BackupSearchResult.builder()
                    .searchRequest(request)
                    .resultMap(Collections.emptyMap())
                    .build();
        }

        Map<Device, Set<Backup>> result = new LinkedHashMap<>();

        long queryOffset = 0L;
        long queryLimit = QUERY_LIMIT;

        if (request.getPaginator() != null) {
            Paginator paginator = request.getPaginator();
            // The offset is the page index times the page size; page 2 with size 25 gives offset
            // 50 and limit 25.
            queryOffset = paginator.getCurrentPageIndex() * paginator.getPageSize();

            // A page size of 0 leaves the limit at QUERY_LIMIT, and the offset works out to 0.
            if (paginator.getPageSize() != 0) {
                queryLimit = paginator.getPageSize();
            }
        }

        QZone zone = QZone.zone;
        QDevice device = QDevice.device;
        // Same joins and ordering as inMemorySearch, so both search paths return devices and
        // backups in the same order.
        query.innerJoin(backup.device, device).fetchJoin()
                .innerJoin(device.zone, zone).fetchJoin()
                .limit(queryLimit)
                .orderBy(zone.name.asc(), backup.device.address.asc(), backup.createTime.desc(), backup.id.desc());

        query.offset(queryOffset);

        List<Backup> queryResult = query.fetch();

        for (Backup b : queryResult) {
            // Groups backups per device with the same newest-first comparator as inMemorySearch,
            // which never reports two backups as equal.
            result.computeIfAbsent(b.getDevice(), k -> new TreeSet<>((backup1, backup2) -> {

                if (Objects.equals(backup1.getCreateTime(), backup2.getCreateTime())
                        && Objects.nonNull(backup1.getId())
                        && Objects.nonNull(backup2.getId())) {

                    return backup1.getId() > backup2.getId() ?
                            -1 : 1;
                } else {
                    return backup1.getCreateTime() > backup2.getCreateTime() ?
                            -1 : 1;
                }
            }))
                    .add(b);
        }

        return BackupSearchResult.builder()
                .resultMap(result)
                .paginator(
                        request.getPaginator() == null ? null : request.getPaginator().toBuilder()
                                .itemCount(totalBackupCount)
                                .build())
                .build();
    }

    /**
     * Builds a detached list of devices, each with its id, uuid, address and zone plus its
     * backups, for export. Inner joins leave out devices with no zone or no backups.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Device> getDevicesWithBackupsForExport(@NonNull SystemAccount account, @NonNull ExportType exportType) {
        final QZone qZone = QZone.zone;
        final QDevice qDevice = QDevice.device;
        final QBackup qBackup = QBackup.backup;

        // The bean projection fills a new Device and a nested Zone through setters, not managed
        // entities, so the other fields stay at their defaults.
        QBean<Device> projection = Projections.bean(Device.class,
                qDevice.id,
                qDevice.uuid,
                qDevice.address,
                Projections.bean(Zone.class,
                        qZone.id,
                        qZone.uuid,
                        qZone.name,
                        qZone.number
                ).as(qDevice.zone)
        );

        // Only devices passing the security check for the account are exported.
        BooleanExpression whereExpression = deviceSecurityExpression(qDevice, account.getId());

        if (exportType == ExportType.LATEST_BACKUPS) {
            // The correlated subquery keeps, per device, only the backup with the highest id, so
            // latest means the highest id, not the newest createTime.
            BooleanExpression latestBackup = qBackup.id.eq(
                    JPAExpressions.select(QBackup.backup.id.max())
                            .from(QBackup.backup)
                            .where(QBackup.backup.device.id.eq(qDevice.id))
            );

            whereExpression = whereExpression.and(latestBackup);
        }

        // Rows are grouped by device id. Each group holds the device projection and a list of that
        // device's backup beans, which include the content bytes.
        Map<Long, Group> transform = getQuerydsl().createQuery()
                .from(qDevice)
                .join(qDevice.zone, qZone)
                .join(qDevice.backups, qBackup)
                .where(whereExpression)
                .orderBy(qZone.name.asc(), qDevice.address.asc())
                .transform(
                        groupBy(qDevice.id).as(
                                projection,
                                GroupBy.list(Projections.bean(Backup.class,
                                        qBackup.id,
                                        qBackup.createTime,
                                        qBackup.type,
                                        qBackup.lastValidTime,
                                        qBackup.bytesBackup
                                ))
                        )
                );

        return transform.values()
                .stream()
                .map(Group::toArray)
                .map(objects -> {
                    // Group.toArray puts the group key (device id) at index 0, then the as(...)
                    // expressions in order: the device bean at 1 and the backup list at 2.
                    Device device = (Device) objects[1];
                    List<Backup> backups = (List<Backup>) objects[2];
                    device.setBackups(backups);

                    return device;
                })
                .collect(Collectors.toList());
    }

    /**
     * Runs a JPQL bulk delete and returns the number of rows removed. As with any JPA bulk delete,
     * Backup entities already loaded in the persistence context are not updated.
     */
    @Override
    @Transactional
    public long deleteBackupsForDevices(@NonNull Set<Device> devices) {
        final QBackup qBackup = QBackup.backup;

        return delete(qBackup)
                .where(qBackup.device.in(devices))
                .execute();
    }

    @Override
    public long keepLatestBackupsBasedOnRetention(int retention) {
        // Two aliases of the same entity are needed so the subquery can compare each backup with
        // the other backups of its device.
        QBackup backup1 = new QBackup("backup_1");
        QBackup backup2 = new QBackup("backup_2");

        // Deletes a backup when more than the retention number of same-device backups have an id
        // at or above its own. With ids 10 to 14 and a retention of 3, 10 (5 backups) and 11 (4)
        // are deleted and 12 to 14 are kept. A retention of 0 deletes every backup, since the
        // count is at least 1.
        return delete(backup1)
                .where(
                        JPAExpressions.select(backup2.id.count())
                                .from(backup2)
                                .where(
                                        backup2.device.id.eq(backup1.device.id)
                                                .and(
                                                        backup2.id.goe((Expression<Long>) backup1.id)
                                                )
                                )
                                .gt((long) retention)
                )
                .execute();
    }

    /**
     * Builds the conjunction used by the filter-based count and listing, so both always apply the
     * same rule.
     */
    private BooleanExpression addDeviceOwnerCondition(QDevice device,
                                                      Long ownerId,
                                                      BooleanExpression backupExpr,
                                                      BooleanExpression deviceExpr) {

        // Without an owner id, the result passes only the backup and device filters, with no
        // access check.
        if (ownerId != null) {
            // use device owner condition only in case ownerId is not null
            return allOf(
                    deviceSecurityExpression(device, ownerId),
                    backupExpr,
                    deviceExpr
            );
        } else {
            return allOf(
                    backupExpr,
                    deviceExpr
            );
        }
    }

    /**
     * Builds the select from the command's descriptor, limits it by device reduction and optional
     * backup ids, and pages only when a Pageable is present.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Backup> doFetchBackup(@NonNull BackupGetCommand command) {
        log.debug("Executing database fetch");

        QBackup backup = QBackup.backup;
        QDevice device = QDevice.device;

        // Only the fields the descriptor marks for fetching are selected; the other Backup
        // properties stay unset on the returned beans.
        QBean<Backup> selectExpression = projection(command.getEntityDescriptor(), backup);

        BooleanBuilder whereClause = new BooleanBuilder();

        // The where clause is still empty here, so the device reduction sets its first condition.
        applyDeviceReduction(whereClause, command.getDeviceReduction(), command.getAccount(), device);

        // Backup ids are ORed together and then ANDed with the device condition. Ids 1 and 2 on
        // devices 5 and 6 give (device 5 or 6) and (backup 1 or 2).
        if (!command.getBackupReduction().getBackupIds().isEmpty()) {
            BooleanBuilder backupExpression = new BooleanBuilder();

            for (Long backupId : command.getBackupReduction().getBackupIds()) {
                backupExpression.or(backup.id.eq(backupId));
            }

            whereClause.and(backupExpression);
        }

        JPQLQuery<Backup> query = getQuerydsl().createQuery()
                .select(selectExpression)
                .from(backup)
                .join(backup.device, device)
                .where(whereClause);

        // Without a Pageable there is no offset, limit or order, so every matching row comes back
        // in database order.
        command.getPageable().ifPresent(pageable -> {
            query.offset(pageable.getOffset());
            query.limit(pageable.getPageSize());
            // The sort comes from the Pageable via QueryDslUtils.convert and is applied with the
            // paging values.
            query.orderBy(QueryDslUtils.convert(backup, pageable).toArray(new OrderSpecifier[0]));
        });

        return query.fetch();
    }

    /**
     * Counts backups under the device reduction only; the command's backup ids do not enter this
     * query.
     */
    @Override
    @Transactional(readOnly = true)
    public long doFetchCount(@NonNull BackupCountCommand command) {
        QBackup backup = QBackup.backup;
        QDevice device = QDevice.device;

        BooleanBuilder whereClause = new BooleanBuilder();
        applyDeviceReduction(whereClause, command.getDeviceReduction(), command.getAccount(), device);

        JPQLQuery<Backup> query = getQuerydsl().createQuery()
                .select(backup)
                .from(backup)
                .join(backup.device, device)
                .where(whereClause);

        return query.fetchCount();
    }

    /**
     * Modifies whereClause in place. Both callers pass a fresh builder, so the first condition
     * added here becomes the whole predicate.
     */
    private void applyDeviceReduction(BooleanBuilder whereClause, DeviceReduction deviceReduction, SystemAccount account, QDevice device) {
        // With no explicit device ids, access falls back to the account's security expression.
        if (deviceReduction.getDeviceIds().isEmpty()) {
            whereClause.and(QueryDslUtils.deviceSecurityExpression(device, account.getId()));
        } else {

            // With explicit ids, the clause is an OR of device id matches, and
            // deviceSecurityExpression is not added on this branch.
            for (Long deviceId : deviceReduction.getDeviceIds()) {
                whereClause.or(device.id.eq(deviceId));
            }
        }
    }

    /**
     * Creates a {@link Backup} projections using {@link QBean} that is only populated with those field
     * that  are marked as should-be-populated/fetched in the {@link BackupEntityDescriptor} parameter
     *
     * @param entityDescriptor descriptor holding information on which fields are to be fetched from the database
     * @param backup           entity alias to work with
     * @return get query projection containing only the necessary fields
     */
    private QBean<Backup> projection(BackupEntityDescriptor entityDescriptor, QBackup backup) {
        // The LinkedHashSet keeps the descriptor's field order and would drop a repeated
        // expression.
        Collection<Expression<?>> selectExpressions = new LinkedHashSet<>();

        if (entityDescriptor.getId()
                .isFetch()) {
            selectExpressions.add(backup.id);
        }

        if (entityDescriptor.getCreateTime()
                .isFetch()) {
            selectExpressions.add(backup.createTime);
        }

        if (entityDescriptor.getLastValidTime()
                .isFetch()) {
            selectExpressions.add(backup.lastValidTime);
        }

        if (entityDescriptor.getDevice()
                .isFetch()) {
            selectExpressions.add(backup.device);
        }

        if (entityDescriptor.getBytesBackup()
                .isFetch()) {
            selectExpressions.add(backup.bytesBackup);
        }

        if (entityDescriptor.getType()
                .isFetch()) {
            selectExpressions.add(backup.type);
        }

        // Projections.bean sets each selected path on a new Backup by matching property names.
        return Projections.bean(Backup.class, selectExpressions.toArray(new Expression[0]));
    }
}
