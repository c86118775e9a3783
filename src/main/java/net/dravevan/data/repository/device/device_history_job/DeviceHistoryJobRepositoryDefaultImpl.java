/*
 * Answers the device history job queries with Querydsl over JPA, using the query factory and
 * entity manager that QuerydslRepositorySupport provides. The paged and counted success and
 * failure lookups all go through pageJobs or countJobs. These methods first load the account and
 * return an empty result when it is absent. They then build an account-scoped query if any tags
 * are linked to the account, and an unscoped query if none are. An optional search text further
 * narrows both kinds of query on the job info or the device description. The other methods delete
 * old jobs, look up jobs by device, and find a device's newest job.
 */
package net.dravevan.data.repository.device.device_history_job;

import static com.querydsl.core.types.dsl.Expressions.allOf;
import static com.querydsl.core.types.dsl.Expressions.anyOf;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.data.schema.account.QSystemAccountEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.QSystemAccountToTagEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.device.QDeviceHistoryJobEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.zone.QZoneEntity;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Slf4j
public class DeviceHistoryJobRepositoryDefaultImpl extends QuerydslRepositorySupport implements DeviceHistoryJobRepositoryCustom {

    /**
     * Registers the history job entity class with QuerydslRepositorySupport. Its injected entity
     * manager then backs from(), delete() and getQuerydsl() below.
     */
    public DeviceHistoryJobRepositoryDefaultImpl() {
        super(DeviceHistoryJobEntity.class);
    }

    /**
     * Shares pageJobs with the failed variant, so only the successful flag differs; both apply the
     * same visibility and search rules.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DeviceHistoryJobEntity> pageSucceedJobsCustom(@NonNull Identity accountIdentity, String searchText, @NonNull Pageable pageable) {
        return pageJobs(accountIdentity, true, searchText, pageable);
    }

    /**
     * countJobs builds the same filters as pageJobs, so this total matches the rows the page query
     * can return.
     */
    @Override
    @Transactional(readOnly = true)
    public long countSucceedJobsCustom(@NonNull Identity accountIdentity, String searchTerm) {
        return countJobs(accountIdentity, true, searchTerm);
    }

    @Override
    @Transactional(readOnly = true)
    public List<DeviceHistoryJobEntity> pageFailedJobsCustom(@NonNull Identity accountIdentity, String searchText, @NonNull Pageable pageable) {
        return pageJobs(accountIdentity, false, searchText, pageable);
    }

    @Override
    @Transactional(readOnly = true)
    public long countFailedJobsCustom(@NonNull Identity accountIdentity, String searchTerm) {
        return countJobs(accountIdentity, false, searchTerm);
    }

    /**
     * Runs a bulk JPQL delete in a write transaction. A job whose createTime is strictly below
     * timePoint is removed, and a job at exactly timePoint is kept. Entities that are already
     * loaded are not updated by the delete. Math.toIntExact throws ArithmeticException if more
     * than Integer.MAX_VALUE rows are removed.
     */
    @Override
    @Transactional
    public int deleteHistoryJobOlderThan(long timePoint) {
        return Math.toIntExact(delete(QDeviceHistoryJobEntity.deviceHistoryJobEntity)
                .where(
                        QDeviceHistoryJobEntity.deviceHistoryJobEntity.createTime
                                .lt(timePoint)
                ).execute());
    }

    /**
     * The device is fetch-joined, so it is loaded together with the job. The uuid filter drops
     * jobs that have no device. fetchFirst returns one row with no ordering, so when a device has
     * several jobs the database decides which one comes back. No match gives an empty Optional.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<DeviceHistoryJobEntity> findByDeviceUuid(@NonNull String deviceUuid) {
        return Optional.ofNullable(from(QDeviceHistoryJobEntity.deviceHistoryJobEntity)
                .leftJoin(QDeviceHistoryJobEntity.deviceHistoryJobEntity.device, QDeviceEntity.deviceEntity).fetchJoin()
                .where(QDeviceHistoryJobEntity.deviceHistoryJobEntity.device.uuid.eq(deviceUuid))
                .fetchFirst());
    }

    /**
     * The generated SQL compares the job's device with the given entity by identifier, and the
     * inner join leaves out jobs that have no device.
     */
    @Override
    @Transactional(readOnly = true)
    public long countAllByDevice(DeviceEntity device) {
        return from(QDeviceHistoryJobEntity.deviceHistoryJobEntity)
                .join(QDeviceHistoryJobEntity.deviceHistoryJobEntity.device, QDeviceEntity.deviceEntity)
                .where(QDeviceHistoryJobEntity.deviceHistoryJobEntity.device.eq(device)).fetchCount();
    }

    @Override
    @Transactional(readOnly = true)
    public DeviceHistoryJobEntity fetchLatestDeviceHistoryJob(@NonNull String deviceUuid) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;

        // Separate aliases let the outer query and its subqueries each range over the job table on
        // their own. The second subquery is tied to the outer row through hist_job.createTime.
        QDeviceHistoryJobEntity deviceHistoryJob = new QDeviceHistoryJobEntity("hist_job");
        QDeviceHistoryJobEntity deviceHistoryJob2 = new QDeviceHistoryJobEntity("hist_job_max");

        // The row must hold the newest createTime among this device's jobs and, among the jobs
        // sharing that time, the highest id. Example: jobs (id 5, time 100) and (id 7, time 90)
        // give job 5. With no jobs, both subqueries are null and the result is null.
        return Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(deviceHistoryJob)
                .from(deviceHistoryJob)
                .where(allOf(
                        deviceHistoryJob.createTime.eq(JPAExpressions.select(deviceHistoryJob2.createTime.max())
                                .from(deviceHistoryJob2)
                                .join(deviceHistoryJob2.device, device)
                                .where(device.uuid.eq(deviceUuid))
                        ),
                        deviceHistoryJob.id.eq(JPAExpressions.select(deviceHistoryJob2.id.max())
                                .from(deviceHistoryJob2)
                                .join(deviceHistoryJob2.device, device)
                                .where(device.uuid.eq(deviceUuid),
                                        deviceHistoryJob2.createTime.eq(deviceHistoryJob.createTime))
                        )
                )).fetchOne();
    }

    /**
     * Returns how many jobs with the given outcome the account may see, or 0 for an unknown
     * account.
     */
    private long countJobs(@NonNull Identity accountIdentity, boolean successfulJobs, String searchText) {

        QDeviceHistoryJobEntity historyJob = QDeviceHistoryJobEntity.deviceHistoryJobEntity;
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        // Tag and account-tag are each joined twice, once through the device and once through its
        // zone, so each join needs its own alias.
        QTagEntity tagOnDevice = new QTagEntity("tagOnDevice");
        QSystemAccountToTagEntity accountToDeviceTag = new QSystemAccountToTagEntity("accountToDeviceTag");
        QZoneEntity zone = QZoneEntity.zoneEntity;
        QTagEntity tagOnZone = new QTagEntity("tagOnZone");
        QSystemAccountToTagEntity accountToTagZone = new QSystemAccountToTagEntity("accountToTagZone");

        // an unknown account sees no jobs
        SystemAccountEntity systemAccountEntity = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(QSystemAccountEntity.systemAccountEntity)
                .from(QSystemAccountEntity.systemAccountEntity)
                .where(QSystemAccountEntity.systemAccountEntity.id
                        .eq(accountIdentity.getId()))
                .fetchOne();

        if (Objects.isNull(systemAccountEntity)) {
            return 0L;
        }

        // check if the account is tag-less
        Long tagsAppliedOnAccount = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(QSystemAccountToTagEntity.systemAccountToTagEntity.count())
                .from(QSystemAccountToTagEntity.systemAccountToTagEntity)
                .where(QSystemAccountToTagEntity.systemAccountToTagEntity.account.id.eq(accountIdentity.getId()))
                .fetchOne();

        // A null or zero count means the account is untagged. For example, an account with 2 tag
        // links takes the scoped branch, while an account with none takes the unscoped one.
        boolean isAccountTagged = !(tagsAppliedOnAccount == null || tagsAppliedOnAccount <= 0);

        JPQLQuery<Long> query;

        // The left joins keep devices that have no tags or no zone. A job passes if the account
        // owns its device, or if one of the account's tags is on the device or on its zone. A
        // device that carries two of the account's tags gives two joined rows for the same job, so
        // the count is distinct on the job id.
        if (isAccountTagged) {
            query = getQuerydsl().createQuery()
                    .select(historyJob.id.countDistinct())
                    .from(historyJob).leftJoin(historyJob.device, device)
                    .leftJoin(device.tags, tagOnDevice)
                    .leftJoin(accountToDeviceTag).on(tagOnDevice.id.eq(accountToDeviceTag.tag.id))
                    .leftJoin(device.zone, zone)
                    .leftJoin(zone.tags, tagOnZone)
                    .leftJoin(accountToTagZone).on(tagOnZone.id.eq(accountToTagZone.tag.id))
                    .where(allOf(historyJob.successful.eq(successfulJobs), anyOf(device.owner.id.eq(accountIdentity.getId()),
                            anyOf(accountToDeviceTag.account.id.eq(accountIdentity.getId()),
                                    accountToTagZone.account.id.eq(accountIdentity.getId()))))
                    );
        } else {
            // An untagged account is not limited to its own devices: every job with the requested
            // outcome is counted. The device join stays because the search condition reads the
            // device description. It is a to-one join, so a plain count does not double-count.
            query = getQuerydsl().createQuery()
                    .select(historyJob.id.count())
                    .from(historyJob)
                    .leftJoin(historyJob.device, device)
                    .where(historyJob.successful.eq(successfulJobs));
        }

        // Calling where() on a query that already has filters adds this condition with AND. A null
        // or empty text skips the filter entirely.
        if (StringUtils.isNotEmpty(searchText)) {
            query.where(searchTextCondition(DbUtils.toSearchString(searchText)));
        }

        // A count query always returns one row, so fetchOne gives a value here even when nothing
        // matches.
        return query.fetchOne();
    }

    /**
     * Mirrors countJobs but returns the job entities themselves. It returns an empty list for an
     * unknown account and applies the pageable to the result.
     */
    private List<DeviceHistoryJobEntity> pageJobs(@NonNull Identity accountIdentity, boolean successfulJobs, String searchText, @NonNull Pageable pageable) {

        QDeviceHistoryJobEntity historyJob = QDeviceHistoryJobEntity.deviceHistoryJobEntity;
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QTagEntity tagOnDevice = new QTagEntity("tagOnDevice");
        QSystemAccountToTagEntity accountToDeviceTag = new QSystemAccountToTagEntity("accountToDeviceTag");
        QZoneEntity zone = QZoneEntity.zoneEntity;
        QTagEntity tagOnZone = new QTagEntity("tagOnZone");
        QSystemAccountToTagEntity accountToTagZone = new QSystemAccountToTagEntity("accountToTagZone");

        // an unknown account sees no jobs
        SystemAccountEntity systemAccountEntity = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(QSystemAccountEntity.systemAccountEntity)
                .from(QSystemAccountEntity.systemAccountEntity)
                .where(QSystemAccountEntity.systemAccountEntity.id
                        .eq(accountIdentity.getId()))
                .fetchOne();

        if (Objects.isNull(systemAccountEntity)) {
            return Collections.emptyList();
        }

        // check if the account is tag-less
        Long tagsAppliedOnAccount = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(QSystemAccountToTagEntity.systemAccountToTagEntity.count())
                .from(QSystemAccountToTagEntity.systemAccountToTagEntity)
                .where(QSystemAccountToTagEntity.systemAccountToTagEntity.account.id.eq(accountIdentity.getId()))
                .fetchOne();

        boolean isAccountTagged = !(tagsAppliedOnAccount == null || tagsAppliedOnAccount <= 0);

        JPQLQuery<DeviceHistoryJobEntity> query;

        // distinct removes the repeated job rows that several matching tag links produce, so a
        // page does not hold the same job twice.
        if (isAccountTagged) {
            query = getQuerydsl().createQuery()
                    .select(historyJob)
                    .distinct()
                    .from(historyJob).leftJoin(historyJob.device, device)
                    .leftJoin(device.tags, tagOnDevice)
                    .leftJoin(accountToDeviceTag).on(tagOnDevice.id.eq(accountToDeviceTag.tag.id))
                    .leftJoin(device.zone, zone)
                    .leftJoin(zone.tags, tagOnZone)
                    .leftJoin(accountToTagZone).on(tagOnZone.id.eq(accountToTagZone.tag.id))
                    .where(allOf(historyJob.successful.eq(successfulJobs), anyOf(device.owner.id.eq(accountIdentity.getId()),
                            anyOf(accountToDeviceTag.account.id.eq(accountIdentity.getId()),
                                    accountToTagZone.account.id.eq(accountIdentity.getId())))));
        } else {
            // Only the to-one device join is made here, so each job appears once and distinct is
            // not needed.
            query = getQuerydsl().createQuery()
                    .select(historyJob)
                    .from(historyJob)
                    .leftJoin(historyJob.device, device)
                    .where(historyJob.successful.eq(successfulJobs));
        }

        if (StringUtils.isNotEmpty(searchText)) {
            query.where(searchTextCondition(DbUtils.toSearchString(searchText)));
        }

        // applyPagination adds the pageable's sort, offset and limit to the query, so it has to
        // run before fetch(). The offset and limit then count only rows that passed the filters.
        getQuerydsl().applyPagination(pageable, query);

        return query.fetch();
    }

    /**
     * Matches when either the job info or the device description fits the pattern, ignoring case.
     * It uses the default job and device aliases, so it only works in queries that join the device
     * under QDeviceEntity.deviceEntity, as both countJobs and pageJobs do. A null description
     * never matches, so a job on such a device can be found only through its info.
     */
    private BooleanExpression searchTextCondition(@NonNull String searchText) {
        QDeviceHistoryJobEntity historyJob = QDeviceHistoryJobEntity.deviceHistoryJobEntity;
        QDeviceEntity device = QDeviceEntity.deviceEntity;

        return anyOf(historyJob.info.likeIgnoreCase(searchText),
                device.description.likeIgnoreCase(searchText));
    }
}
