/*
 * Counts and pages device history jobs by success flag for an account, with an optional search
 * text, and also deletes jobs by device and fetches a device's newest job. Each public count or
 * page method only logs, then hands its success flag and its search text, or null, to countJobs or
 * pageJobs. Both helpers first count the account's tag links. With none, every job of that flag is
 * visible; with any, only jobs whose device the account owns, or whose device or zone carries a
 * tag linked to the account. Both build the same filter, so a count and the pages for the same
 * arguments cover the same jobs.
 */
package net.dravevan.business.database.repository.impl;

import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPAExpressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.database.repository.DeviceHistoryJobRepositoryCustom;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QDeviceHistoryJob;
import net.dravevan.schema.QSystemAccountToTag;
import net.dravevan.schema.QTag;
import net.dravevan.schema.QZone;
import net.dravevan.schema.SystemAccount;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

public class DeviceHistoryJobRepositoryCustomImpl extends QuerydslRepositorySupport implements DeviceHistoryJobRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(DeviceHistoryJobRepositoryCustomImpl.class);

    public DeviceHistoryJobRepositoryCustomImpl() {
        super(DeviceHistoryJob.class);
    }

    /**
     * No search text: passing null makes countJobs skip the search condition.
     */
    @Override
    public int countSucceedJobsCustom(SystemAccount owner) {
        log.debug("[countSucceedJobsCustom] owner = '{}'", owner);

        int count = countJobs(owner, true, null);

        log.debug("[countSucceedJobsCustom] returning = '{}'", count);
        return count;
    }

    @Override
    public List<DeviceHistoryJob> pageSucceedJobsCustom(SystemAccount owner, Pageable pageable) {
        log.debug("[pageSucceedJobsCustom] owner = '{}', pageable = '{}'", owner, pageable);

        List<DeviceHistoryJob> result = pageJobs(owner, true, null, pageable);

        log.debug("[pageSucceedJobsCustom] returning = '{}'", result);
        return result;
    }

    /**
     * The search string reaches the query unchanged as a LIKE pattern, so it must already be upper
     * case and carry its own wildcards.
     */
    @Override
    public int countSucceedJobsCustom(SystemAccount owner, String searchString) {
        log.debug("[countSucceedJobsCustom] owner = '{}'", owner);

        int count = countJobs(owner, true, searchString);

        log.debug("[countSucceedJobsCustom] returning = '{}'", count);
        return count;
    }

    @Override
    public List<DeviceHistoryJob> pageSucceedJobsCustom(SystemAccount owner, String searchString, Pageable pageable) {
        log.debug("[pageSucceedJobsCustom] owner = '{}', pageable = '{}'", owner, pageable);

        List<DeviceHistoryJob> result = pageJobs(owner, true, searchString, pageable);

        log.debug("[pageSucceedJobsCustom] returning = '{}'", result);
        return result;
    }

    /**
     * Same as the succeeded counterparts, with successfulJobs set to false.
     */
    @Override
    public int countFailedJobsCustom(SystemAccount owner) {
        log.debug("[countFailedJobsCustom] owner = '{}'", owner);

        int count = countJobs(owner, false, null);

        log.debug("[countFailedJobsCustom] returning = '{}'", count);
        return count;
    }

    @Override
    public List<DeviceHistoryJob> pageFailedJobsCustom(SystemAccount owner, Pageable pageable) {
        log.debug("[pageFailedJobsCustom] owner = '{}', pageable = '{}'", owner, pageable);

        List<DeviceHistoryJob> result = pageJobs(owner, false, null, pageable);

        log.debug("[pageFailedJobsCustom] returning = '{}'", result);
        return result;
    }

    @Override
    public int countFailedJobsCustom(SystemAccount owner, String searchString) {
        log.debug("[countFailedJobsCustom] owner = '{}'", owner);

        int count = countJobs(owner, false, searchString);

        log.debug("[countFailedJobsCustom] returning = '{}'", count);
        return count;
    }

    @Override
    public List<DeviceHistoryJob> pageFailedJobsCustom(SystemAccount owner, String searchString, Pageable pageable) {
        log.debug("[pageFailedJobsCustom] owner = '{}', pageable = '{}'", owner, pageable);

        List<DeviceHistoryJob> result = pageJobs(owner, false, searchString, pageable);

        log.debug("[pageFailedJobsCustom] returning = '{}'", result);
        return result;
    }

    /**
     * Bulk JPQL delete in its own read-write transaction. It returns the number of rows removed
     * for jobs whose device is in the set.
     */
    @Override
    @Transactional
    public long deleteHistoryJobsForDevices(@NonNull Set<Device> devices) {
        QDeviceHistoryJob qDeviceHistoryJob = QDeviceHistoryJob.deviceHistoryJob;

        return delete(qDeviceHistoryJob)
                .where(qDeviceHistoryJob.device.in(devices))
                .execute();
    }

    /**
     * Returns the device's job that has the newest create time and, among the jobs sharing that
     * time, the largest id. Null is returned when the device has no jobs.
     */
    @Override
    @Transactional(readOnly = true)
    public DeviceHistoryJob fetchLatestDeviceHistoryJob(@NonNull String deviceUuid) {
        // Worked case: a device's jobs at times 10 (id 4), 12 (id 7) and 12 (id 9) give a latest
        // time of 12. The largest id at time 12 is 9, so only job 9 meets both conditions.
        QDevice device = QDevice.device;
        QDeviceHistoryJob deviceHistoryJob = new QDeviceHistoryJob("hist_job");
        // A second alias is needed because the subqueries range over the same entity as the outer
        // query. The tie-break subquery compares its own createTime with the outer row's, which
        // works only when the two aliases differ.
        QDeviceHistoryJob deviceHistoryJob2 = new QDeviceHistoryJob("hist_job_max");

        // The outer query has no device condition of its own. Because ids are unique, matching the
        // max id of the device's jobs at that time already ties the row to that device and keeps
        // fetchOne to at most one result.
        return getQuerydsl().createQuery()
                .select(deviceHistoryJob)
                .from(deviceHistoryJob)
                .where(
                        Expressions.allOf(
                                deviceHistoryJob.createTime.eq(  /* Find job entry for the device with latest create time */
                                        JPAExpressions.select(deviceHistoryJob2.createTime.max())
                                        .from(deviceHistoryJob2)
                                        .join(deviceHistoryJob2.device, device)
                                        .where(
                                                device.uuid.eq(deviceUuid)
                                        )
                                ),
                                deviceHistoryJob.id.eq( /* ...that has the greatest id among the device's jobs at that time */
                                        JPAExpressions.select(deviceHistoryJob2.id.max())
                                        .from(deviceHistoryJob2)
                                        .join(deviceHistoryJob2.device, device)
                                        .where(
                                                device.uuid.eq(deviceUuid),
                                                deviceHistoryJob2.createTime.eq(deviceHistoryJob.createTime)
                                        )
                                )
                        )
                )
                .fetchOne();
    }

    /**
     * owner must not be null, because its id is read before any query runs. The search condition,
     * if there is one, is added only after the branch query is built.
     */
    private int countJobs(SystemAccount owner, boolean successfulJobs, String searchString) {
        QDeviceHistoryJob historyJob = QDeviceHistoryJob.deviceHistoryJob;
        QDevice device = QDevice.device;
        QTag tagOnDevice = new QTag("tagOnDevice");
        QSystemAccountToTag accountToDeviceTag = new QSystemAccountToTag("accountToDeviceTag");

        QZone zone = QZone.zone;
        QTag tagOnZone = new QTag("tagOnZone");
        QSystemAccountToTag accountToTagZone = new QSystemAccountToTag("accountToTagZone");

        QSystemAccountToTag sat = QSystemAccountToTag.systemAccountToTag;

        // Counts the rows linking this account to tags; zero selects the unrestricted query below.
        Long tagsAppliedOnAccount = getQuerydsl().createQuery()
                .select(sat.count())
                .from(sat)
                .where(sat.account.id.eq(owner.getId()))
                .fetchOne();

        // A missing count is treated like zero, so the account is handled as untagged.
        boolean isAccountTagged = tagsAppliedOnAccount != null && tagsAppliedOnAccount > 0;

        JPQLQuery<Long> query;

        // The left joins fan one job out into at least one row per pair of device tag and zone
        // tag. For example, a device with 2 tags in a zone with 3 tags gives 6 rows, so
        // countDistinct on the id is needed to count the job once. The joins are left joins so
        // that devices lacking tags or a zone still produce rows and the owner check can match
        // them.
        if(isAccountTagged) {
            query = getQuerydsl().createQuery()
                    .select(historyJob.id.countDistinct())
                    .from(historyJob)
                    .leftJoin(historyJob.device, device)
                    .leftJoin(device.tags, tagOnDevice)
                    .leftJoin(accountToDeviceTag).on(tagOnDevice.id.eq(accountToDeviceTag.tag.id))
                    .leftJoin(device.zone, zone)
                    .leftJoin(zone.tags, tagOnZone)
                    .leftJoin(accountToTagZone).on(tagOnZone.id.eq(accountToTagZone.tag.id))
                    .where(
                            Expressions.allOf(
                                    historyJob.successful.eq(successfulJobs),
                                    Expressions.anyOf(
                                            device.owner.id.eq(owner.getId()),  /* Account is owner of this device */
                                            Expressions.anyOf(
                                                    accountToDeviceTag.account.id.eq(owner.getId()), /* Account is tagged with this tag */
                                                    accountToTagZone.account.id.eq(owner.getId())   /* Account is tagged with zone tag */
                                            )
                                    )
                            )
                    );
        } else {
            // Joining only the single-valued device path keeps one row per job, so a plain count
            // is enough. The device alias is still joined so the search condition can refer to it.
            query = getQuerydsl().createQuery()
                    .select(historyJob.id.count())
                    .from(historyJob)
                    .leftJoin(historyJob.device, device)
                    .where(historyJob.successful.eq(successfulJobs));
        }

        // A second where call is ANDed with the access filter, so the search only narrows the
        // visible jobs. searchTextCondition uses the default job and device aliases, the same ones
        // joined above, so it refers to these joined rows.
        if (StringUtils.isNotEmpty(searchString)) {
            query.where(Expressions.asBoolean(searchTextCondition(searchString)));
        }

        // intValue narrows the long count, which wraps for counts beyond Integer.MAX_VALUE.
        Long fetch = query.fetchOne();
        return fetch.intValue();
    }

    /**
     * Mirrors countJobs with the same branches and filters but returns the job entities of one
     * page instead of a count. countJobs with the same arguments counts exactly this set.
     */
    private List<DeviceHistoryJob> pageJobs(SystemAccount owner, boolean successfulJobs, String searchString, Pageable pageable) {
        QDeviceHistoryJob historyJob = QDeviceHistoryJob.deviceHistoryJob;
        QDevice device = QDevice.device;
        QTag tagOnDevice = new QTag("tagOnDevice");
        QSystemAccountToTag accountToDeviceTag = new QSystemAccountToTag("accountToDeviceTag");

        QZone zone = QZone.zone;
        QTag tagOnZone = new QTag("tagOnZone");
        QSystemAccountToTag accountToTagZone = new QSystemAccountToTag("accountToTagZone");

        QSystemAccountToTag sat = QSystemAccountToTag.systemAccountToTag;

        Long tagsAppliedOnAccount = getQuerydsl().createQuery()
                .select(sat.count())
                .from(sat)
                .where(sat.account.id.eq(owner.getId()))
                .fetchOne();

        boolean isAccountTagged = tagsAppliedOnAccount != null && tagsAppliedOnAccount > 0;

        JPQLQuery<DeviceHistoryJob> query;

        if(isAccountTagged) {
            // distinct removes the duplicate job rows that the tag and zone joins produce, so each
            // job takes one slot on the page rather than several.
            query = getQuerydsl().createQuery()
                    .select(historyJob)
                    .distinct()
                    .from(historyJob)
                    .leftJoin(historyJob.device, device)
                    .leftJoin(device.tags, tagOnDevice)
                    .leftJoin(accountToDeviceTag).on(tagOnDevice.id.eq(accountToDeviceTag.tag.id))
                    .leftJoin(device.zone, zone)
                    .leftJoin(zone.tags, tagOnZone)
                    .leftJoin(accountToTagZone).on(tagOnZone.id.eq(accountToTagZone.tag.id))
                    .where(
                            Expressions.allOf(
                                    historyJob.successful.eq(successfulJobs),
                                    Expressions.anyOf(
                                            device.owner.id.eq(owner.getId()),  /* Account is owner of this device */
                                            Expressions.anyOf(
                                                    accountToDeviceTag.account.id.eq(owner.getId()), /* Account is tagged with this tag */
                                                    accountToTagZone.account.id.eq(owner.getId())   /* Account is tagged with zone tag */
                                            )
                                    )
                            )
                    );
        } else {
            query = getQuerydsl().createQuery()
                    .select(historyJob)
                    .from(historyJob)
                    .leftJoin(historyJob.device, device)
                    .where(historyJob.successful.eq(successfulJobs));
        }

        if (StringUtils.isNotEmpty(searchString)) {
            query.where(Expressions.asBoolean(searchTextCondition(searchString)));
        }

        // Adds the Pageable's offset, page size and sort after all conditions are in place.
        getQuerydsl().applyPagination(pageable, query);

        return query
                .fetch();
    }

    /**
     * Returns an empty builder for null or empty text, so nothing is added. Otherwise the
     * upper-cased job info or device description must match the pattern. A job with no device has
     * a null description, so only its info can match.
     */
    private BooleanBuilder searchTextCondition(String searchText) {
        QDeviceHistoryJob historyJob = QDeviceHistoryJob.deviceHistoryJob;
        QDevice device = QDevice.device;

        BooleanBuilder conditionBuilder = new BooleanBuilder();
        if (StringUtils.isNotEmpty(searchText)) {
            BooleanBuilder searchTextCondition = new BooleanBuilder();
            searchTextCondition.or(historyJob.info.toUpperCase().like(searchText));
            searchTextCondition.or(device.description.toUpperCase().like(searchText));
            conditionBuilder.and(searchTextCondition);
        }
        return conditionBuilder;
    }

}
