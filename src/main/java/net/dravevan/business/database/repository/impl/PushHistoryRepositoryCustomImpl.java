/*
 * Querydsl-backed queries over push history jobs: paging and counting them, optionally only those
 * whose name or description matches a case-insensitive LIKE pattern, and bulk deleting jobs
 * created before a time point. The searched page and count share one predicate, and the unsearched
 * page and count share none, so each page pairs with its total.
 */
package net.dravevan.business.database.repository.impl;

import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.List;

import net.dravevan.business.database.repository.PushHistoryRepositoryCustom;
import net.dravevan.data.schema.job.push.PushHistoryJob;
import net.dravevan.data.schema.job.push.QPushHistoryJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

public class PushHistoryRepositoryCustomImpl
        extends QuerydslRepositorySupport
        implements PushHistoryRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(PushHistoryRepositoryCustomImpl.class);

    public PushHistoryRepositoryCustomImpl() {
        super(PushHistoryJob.class);
    }

    @Override
    @Transactional(readOnly = true)
    public List<PushHistoryJob> pagePushJobs(String searchText, Pageable pageable) {
        log.debug("[pagePushJobs] searchText = '{}', pageable = '{}'", searchText, pageable);

        final QPushHistoryJob pushHistoryJob = QPushHistoryJob.pushHistoryJob;

        // searchText is the LIKE pattern as given, so wildcards such as % must already be in it;
        // without them only names or descriptions equal to it, ignoring case, match.
        final JPQLQuery<PushHistoryJob> query = getQuerydsl().createQuery()
                .select(pushHistoryJob)
                .from(pushHistoryJob)
                .where(Expressions.anyOf(pushHistoryJob.name.likeIgnoreCase(searchText),
                        pushHistoryJob.description.likeIgnoreCase(searchText)));

        // Applies offset, limit and the Pageable's sort to the query before it runs.
        getQuerydsl().applyPagination(pageable, query);

        final List<PushHistoryJob> result = query.fetch();

        log.debug("[pagePushJobs] returning = '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public List<PushHistoryJob> pagePushJobs(Pageable pageable) {
        log.debug("[pagePushJobs] pageable = '{}'", pageable);

        final QPushHistoryJob pushHistoryJob = QPushHistoryJob.pushHistoryJob;

        final JPQLQuery<PushHistoryJob> query = getQuerydsl().createQuery()
                .select(pushHistoryJob)
                .from(pushHistoryJob);

        // A null pageable returns every job in a single list.
        if (pageable != null) {
            getQuerydsl().applyPagination(pageable, query);
        }

        final List<PushHistoryJob> result = query.fetch();

        log.debug("[pagePushJobs] returning = '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public int countPushJobs(String searchText) {
        log.debug("[countPushJobs] searchText = '{}'", searchText);

        final QPushHistoryJob pushHistoryJob = QPushHistoryJob.pushHistoryJob;

        // Counts ids under the same predicate as the searched page; fetchOne yields a Long that
        // intValue narrows, so a total above Integer.MAX_VALUE would overflow.
        final int count = getQuerydsl().createQuery()
                .select(pushHistoryJob.id.count())
                .from(pushHistoryJob)
                .where(Expressions.anyOf(pushHistoryJob.name.likeIgnoreCase(searchText),
                        pushHistoryJob.description.likeIgnoreCase(searchText)))
                .fetchOne()
                .intValue();

        log.debug("[countPushJobs] returning = '{}'", count);
        return count;
    }

    @Override
    @Transactional(readOnly = true)
    public int countPushJobs() {
        log.debug("[countPushJobs]");

        final QPushHistoryJob pushHistoryJob = QPushHistoryJob.pushHistoryJob;

        // With no where clause this counts the whole table, matching pagePushJobs(Pageable).
        final int count = getQuerydsl().createQuery()
                .select(pushHistoryJob.id.count())
                .from(pushHistoryJob)
                .fetchOne()
                .intValue();

        log.debug("[countPushJobs] returning = '{}'", count);
        return count;
    }

    @Override
    @Transactional
    public int deleteHistoryJobOlderThan(long timePoint) {
        log.debug("[deleteHistoryJobOlderThan]");

        final QPushHistoryJob pushHistoryJob = QPushHistoryJob.pushHistoryJob;

        // Bulk delete executed in the database; lt removes only strictly older jobs, so timePoint
        // 1000 removes createTime 999 but keeps 1000.
        final long deleteResult = this.delete(pushHistoryJob)
                .where(pushHistoryJob.createTime.lt(timePoint))
                .execute();

        log.debug("[deleteHistoryJobOlderThan] returning = '{}'", deleteResult);
        // The long row count is narrowed to int for the return type.
        return (int) deleteResult;
    }
}
