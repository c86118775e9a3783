/*
 * Implements the push history job queries with Querydsl over the PushHistoryJob entity. The count
 * and the search paging share one filter, a case-insensitive LIKE of the search text against name
 * or description, so the count matches the total across search pages; the unfiltered paging
 * overload skips the filter. Reads run in read-only transactions, while the delete runs in a
 * writable one as a single bulk statement.
 */
package net.dravevan.data.repository.job.push.history_job;

import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.job.push.PushHistoryJob;
import net.dravevan.data.schema.job.push.QPushHistoryJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class PushHistoryJobRepositoryDefaultImpl extends QuerydslRepositorySupport implements PushHistoryJobRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(PushHistoryJobRepositoryDefaultImpl.class);

    public PushHistoryJobRepositoryDefaultImpl() {
        super(PushHistoryJob.class);
    }

    @Override
    @Transactional(readOnly = true)
    public long countPushJobs(String searchText) {
        log.debug("[countPushJobs] searchText = '{}'", searchText);

        final QPushHistoryJob pushHistoryJob = QPushHistoryJob.pushHistoryJob;

        // The search text is used as the LIKE pattern as given, so callers add any % wildcards;
        // "abc" alone matches only a name or description equal to it, ignoring case.
        Long count = Objects.requireNonNull(this.getQuerydsl())
                .createQuery()
                .select(pushHistoryJob.id.count())
                .from(pushHistoryJob)
                .where(Expressions.anyOf(pushHistoryJob.name.likeIgnoreCase(searchText),
                        pushHistoryJob.description.likeIgnoreCase(searchText)))
                .fetchOne();

        log.debug("[countPushJobs] returning = '{}'", count);

        return count;
    }

    @Override
    @Transactional
    public long deleteHistoryJobOlderThan(long timePoint) {
        log.debug("[deleteHistoryJobOlderThan]");

        final QPushHistoryJob pushHistoryJob = QPushHistoryJob.pushHistoryJob;
        // Bulk delete of rows strictly older than timePoint: with timePoint 1000, createTime 999
        // is deleted and 1000 is kept; the returned count is the number of rows removed.
        long deleteResult = delete(pushHistoryJob).where(pushHistoryJob.createTime.lt(timePoint)).execute();

        log.debug("[deleteHistoryJobOlderThan] returning = '{}'", deleteResult);

        return deleteResult;
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushHistoryJob> findByName(@NonNull String name) {
        // No ordering is applied, so when several jobs share a name, which one is returned is not
        // fixed; no match gives an empty Optional.
        return Optional.ofNullable(from(QPushHistoryJob.pushHistoryJob)
                .where(QPushHistoryJob.pushHistoryJob.name.eq(name)).fetchFirst());
    }

    @Override
    @Transactional(readOnly = true)
    public List<PushHistoryJob> pagePushJobs(String searchText, Pageable pageable) {
        log.debug("[pagePushJobs] searchText = '{}', pageable = '{}'", searchText, pageable);

        final QPushHistoryJob pushHistoryJob = QPushHistoryJob.pushHistoryJob;

        JPQLQuery<PushHistoryJob> query = Objects.requireNonNull(this.getQuerydsl())
                .createQuery()
                .select(pushHistoryJob)
                .from(pushHistoryJob)
                .where(Expressions.anyOf(pushHistoryJob.name.likeIgnoreCase(searchText),
                        pushHistoryJob.description.likeIgnoreCase(searchText)));

        // Adds the pageable's offset, limit and sort to the query in place; it has to run before
        // fetch to take effect.
        this.getQuerydsl().applyPagination(pageable, query);

        List<PushHistoryJob> result = query.fetch();

        log.debug("[pagePushJobs] returning = '{}'", result);

        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public List<PushHistoryJob> pagePushJobs(Pageable pageable) {
        log.debug("[pagePushJobs] pageable = '{}'", pageable);

        final QPushHistoryJob pushHistoryJob = QPushHistoryJob.pushHistoryJob;

        JPQLQuery<PushHistoryJob> query = Objects.requireNonNull(this.getQuerydsl())
                .createQuery()
                .select(pushHistoryJob)
                .from(pushHistoryJob);

        // Same paging as the search overload, but over all jobs with no filter.
        this.getQuerydsl().applyPagination(pageable, query);

        List<PushHistoryJob> result = query.fetch();

        log.debug("[pagePushJobs] returning = '{}'", result);

        return result;
    }
}
