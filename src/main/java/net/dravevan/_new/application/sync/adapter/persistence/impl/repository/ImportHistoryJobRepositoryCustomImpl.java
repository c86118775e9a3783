/*
 * Querydsl queries that list and count import history jobs. A job counts as succeeded when its
 * error is null and as failed when its error is not null. The searchText variants add an AND
 * condition that matches the importer type, rendered as a string, with a SQL LIKE pattern. Page
 * methods build the filtered query, add the Pageable's offset, limit and sort, then fetch. Count
 * methods run the same filter as a count of ids. Every method logs its arguments and its result at
 * debug level.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl.repository;

import com.querydsl.core.types.dsl.Expressions;

import java.util.List;

import net.dravevan.data.schema.job.sync.ImportHistoryJob;
import net.dravevan.data.schema.job.sync.QImportHistoryJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;

/**
 * Spring Data combines this class with ImportHistoryJobRepository through the Impl suffix on the
 * custom interface's name.
 */
public class ImportHistoryJobRepositoryCustomImpl extends QuerydslRepositorySupport implements ImportHistoryJobRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(ImportHistoryJobRepositoryCustomImpl.class);

    public ImportHistoryJobRepositoryCustomImpl() {
        // Sets ImportHistoryJob as the domain type, which getQuerydsl uses to build queries and to
        // resolve sort properties.
        super(ImportHistoryJob.class);
    }

    @Override
    public List<ImportHistoryJob> pageSucceedJobsCustom(Pageable pageable) {
        log.debug("[pageSucceedJobsCustom] pageable = '{}'", pageable);

        // Shared static metamodel instance that gives type-checked paths such as error,
        // importerType and id.
        QImportHistoryJob qImportHistoryJob = QImportHistoryJob.importHistoryJob;
        var query = getQuerydsl().createQuery()
                .select(qImportHistoryJob)
                .from(qImportHistoryJob)
                .where(qImportHistoryJob.error.isNull());

        // Changes the query in place, adding offset, limit and sort from the Pageable. For
        // example, page 2 with size 20 gives offset 40 and limit 20.
        getQuerydsl().applyPagination(pageable, query);

        List<ImportHistoryJob> result = query.fetch();

        log.debug("[pageSucceedJobsCustom] returning = '{}'", result);
        return result;
    }

    @Override
    public List<ImportHistoryJob> pageSucceedJobsCustom(String searchText, Pageable pageable) {
        log.debug("[pageSucceedJobsCustom] searchText = '{}', pageable = '{}'", searchText, pageable);

        QImportHistoryJob qImportHistoryJob = QImportHistoryJob.importHistoryJob;

        // searchText is used exactly as the LIKE pattern, with no wildcards added, so callers must
        // include % themselves. For example, "%abc%" matches any importer type whose name contains
        // abc, while "abc" matches only an exact name.
        var query = getQuerydsl().createQuery()
                .select(qImportHistoryJob)
                .from(qImportHistoryJob)
                .where(Expressions.allOf(qImportHistoryJob.error.isNull(),
                        qImportHistoryJob.importerType.stringValue().like(searchText)));

        getQuerydsl().applyPagination(pageable, query);

        List<ImportHistoryJob> result = query.fetch();

        log.debug("[pageSucceedJobsCustom] returning = '{}'", result);
        return result;
    }

    @Override
    public int countSucceedJobsCustom() {
        log.debug("[countSucceedJobsCustom] fetching count start");

        QImportHistoryJob qImportHistoryJob = QImportHistoryJob.importHistoryJob;
        // A count aggregate always returns one row, so fetchOne gives 0 rather than null when no
        // job matches.
        Long fetch = getQuerydsl().createQuery()
                .select(qImportHistoryJob.id.count())
                .from(qImportHistoryJob)
                .where(qImportHistoryJob.error.isNull())
                .fetchOne();
        // Narrows the database's long count to the int that the interface declares.
        int count = fetch.intValue();

        log.debug("[countSucceedJobsCustom] returning = '{}'", count);
        return count;
    }

    @Override
    public int countSucceedJobsCustom(String searchText) {
        log.debug("[countSucceedJobsCustom] searchText = '{}'", searchText);

        QImportHistoryJob qImportHistoryJob = QImportHistoryJob.importHistoryJob;
        // Uses the same filter as the searchText page query, so the total lines up with the pages
        // it fetches.
        Long fetch = getQuerydsl().createQuery()
                .select(qImportHistoryJob.id.count())
                .from(qImportHistoryJob)
                .where(Expressions.allOf(qImportHistoryJob.error.isNull(),
                        qImportHistoryJob.importerType.stringValue().like(searchText)))
                .fetchOne();
        int count = fetch.intValue();

        log.debug("[countSucceedJobsCustom] returning = '{}'", count);
        return count;
    }

    @Override
    public List<ImportHistoryJob> pageFailedJobsCustom(Pageable pageable) {
        log.debug("[pageFailedJobsCustom] pageable = '{}'", pageable);

        QImportHistoryJob qImportHistoryJob = QImportHistoryJob.importHistoryJob;
        // Mirrors the succeeded query, with isNotNull selecting jobs that recorded an error.
        var query = getQuerydsl().createQuery()
                .select(qImportHistoryJob)
                .from(qImportHistoryJob)
                .where(qImportHistoryJob.error.isNotNull());

        getQuerydsl().applyPagination(pageable, query);

        List<ImportHistoryJob> result = query.fetch();

        log.debug("[pageFailedJobsCustom] returning = '{}'", result);
        return result;
    }

    @Override
    public List<ImportHistoryJob> pageFailedJobsCustom(String searchText, Pageable pageable) {
        log.debug("[pageFailedJobsCustom] searchText = '{}', pageable = '{}'", searchText, pageable);

        QImportHistoryJob qImportHistoryJob = QImportHistoryJob.importHistoryJob;
        // Failed jobs whose importer type matches the caller-supplied LIKE pattern.
        var query = getQuerydsl().createQuery()
                .select(qImportHistoryJob)
                .from(qImportHistoryJob)
                .where(Expressions.allOf(qImportHistoryJob.error.isNotNull(),
                        qImportHistoryJob.importerType.stringValue().like(searchText)));

        getQuerydsl().applyPagination(pageable, query);

        List<ImportHistoryJob> result = query.fetch();

        log.debug("[pageFailedJobsCustom] returning = '{}'", result);
        return result;
    }

    @Override
    public int countFailedJobsCustom() {
        log.debug("[countFailedJobsCustom] fetching count start");

        QImportHistoryJob qImportHistoryJob = QImportHistoryJob.importHistoryJob;
        // Counts ids of failed jobs. The aggregate returns 0 when none match.
        Long fetch = getQuerydsl().createQuery()
                .select(qImportHistoryJob.id.count())
                .from(qImportHistoryJob)
                .where(qImportHistoryJob.error.isNotNull())
                .fetchOne();
        int count = fetch.intValue();

        log.debug("[countFailedJobsCustom] returning = '{}'", count);
        return count;
    }

    @Override
    public int countFailedJobsCustom(String searchText) {
        log.debug("[countFailedJobsCustom] searchText = '{}'", searchText);

        QImportHistoryJob qImportHistoryJob = QImportHistoryJob.importHistoryJob;
        // Uses the same filter as the searchText failed-page query, so the totals line up.
        Long fetch = getQuerydsl().createQuery()
                .select(qImportHistoryJob.id.count())
                .from(qImportHistoryJob)
                .where(Expressions.allOf(qImportHistoryJob.error.isNotNull(),
                        qImportHistoryJob.importerType.stringValue().like(searchText)))
                .fetchOne();
        int count = fetch.intValue();

        log.debug("[countFailedJobsCustom] returning = '{}'", count);
        return count;
    }
}
