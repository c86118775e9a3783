/*
 * Runs the import-history queries with Querydsl over the ImportHistoryJob entity. A job counts as
 * succeeded when its error is null and as failed when it is not, so the two unfiltered sets split
 * the table with no overlap. Each page method is paired with a count method that uses the same
 * predicate, so a caller can combine a page with the total number of matches. The search variants
 * also require the text form of importerType to match the given LIKE pattern. Reads run in
 * read-only transactions, while the purge runs in a writing transaction.
 */
package net.dravevan.data.repository.job.sync.import_history_job;

import static net.dravevan.data.schema.job.sync.QImportHistoryJob.importHistoryJob;

import com.querydsl.jpa.JPQLQuery;

import java.util.List;
import java.util.Objects;

import net.dravevan.data.schema.job.sync.ImportHistoryJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ImportHistoryJobRepositoryDefaultImpl extends QuerydslRepositorySupport implements ImportHistoryJobRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(ImportHistoryJobRepositoryDefaultImpl.class);

    /**
     * Binds the Querydsl support to ImportHistoryJob, so that getQuerydsl and delete build their
     * queries against that entity's table.
     */
    public ImportHistoryJobRepositoryDefaultImpl() {
        super(ImportHistoryJob.class);
    }

    @Override
    @Transactional
    public int deleteHistoryJobOlderThan(long timePoint) {
        // Bulk-deletes rows whose createTime is strictly less than timePoint. For example, with
        // timePoint 1000, a row at 999 is removed and a row at 1000 is kept. execute returns a
        // long; Math.toIntExact throws ArithmeticException if the count does not fit in an int.
        return Math.toIntExact(delete(importHistoryJob).where(importHistoryJob.createTime.lt(timePoint)).execute());
    }

    @Override
    @Transactional(readOnly = true)
    public List<ImportHistoryJob> pageSucceedJobsCustom(Pageable pageable) {
        log.debug("[pageSucceedJobsCustom] pageable = '{}'", pageable);

        // getQuerydsl is declared nullable in the support class, so requireNonNull makes a missing
        // setup fail at once with NullPointerException instead of deeper inside query building.
        JPQLQuery<ImportHistoryJob> query = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(importHistoryJob)
                .from(importHistoryJob)
                .where(importHistoryJob.error.isNull());

        // Applies the pageable's offset, limit and sort to the query before it is fetched. For
        // example, page 2 with size 20 skips 40 rows and returns at most 20. Without this call,
        // fetch would return every succeeded job.
        this.getQuerydsl().applyPagination(pageable, query);

        List<ImportHistoryJob> result = query.fetch();

        log.debug("[pageSucceedJobsCustom] returning = '{}'", result);

        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ImportHistoryJob> pageSucceedJobsCustom(String searchText, Pageable pageable) {
        log.debug("[pageSucceedJobsCustom] searchText = '{}', pageable = '{}'", searchText, pageable);

        JPQLQuery<ImportHistoryJob> query = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(importHistoryJob)
                .from(importHistoryJob)
                .where(importHistoryJob.error.isNull().and(importHistoryJob.importerType.stringValue().like(searchText)));

        this.getQuerydsl().applyPagination(pageable, query);

        List<ImportHistoryJob> result = query.fetch();

        log.debug("[pageSucceedJobsCustom] returning = '{}'", result);

        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public long countSucceedJobsCustom() {
        log.debug("[countSucceedJobsCustom] fetching count start");

        // A count query without grouping returns exactly one row, so fetchOne gives a value that
        // is unboxed into the long return value.
        Long count = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(importHistoryJob.id.count())
                .from(importHistoryJob)
                .where(importHistoryJob.error.isNull()).fetchOne();

        log.debug("[countSucceedJobsCustom] returning = '{}'", count);

        return count;
    }

    @Override
    @Transactional(readOnly = true)
    public long countSucceedJobsCustom(String searchText) {
        log.debug("[countSucceedJobsCustom] searchText = '{}'", searchText);

        Long count = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(importHistoryJob.id.count())
                .from(importHistoryJob)
                .where(importHistoryJob.error.isNull().and(importHistoryJob.importerType.stringValue().like(searchText)))
                .fetchOne();

        log.debug("[countSucceedJobsCustom] returning = '{}'", count);

        return count;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ImportHistoryJob> pageFailedJobsCustom(Pageable pageable) {
        log.debug("[pageFailedJobsCustom] pageable = '{}'", pageable);

        // Uses the complement of the succeeded predicate: any job with a non-null error is listed
        // here and never in the succeeded pages.
        JPQLQuery<ImportHistoryJob> query = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(importHistoryJob)
                .from(importHistoryJob)
                .where(importHistoryJob.error.isNotNull());

        this.getQuerydsl().applyPagination(pageable, query);

        List<ImportHistoryJob> result = query.fetch();

        log.debug("[pageFailedJobsCustom] returning = '{}'", result);

        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ImportHistoryJob> pageFailedJobsCustom(String searchText, Pageable pageable) {
        log.debug("[pageFailedJobsCustom] searchText = '{}', pageable = '{}'", searchText, pageable);

        JPQLQuery<ImportHistoryJob> query = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(importHistoryJob)
                .from(importHistoryJob)
                .where(importHistoryJob.error.isNotNull().and(importHistoryJob.importerType.stringValue().like(searchText)));

        this.getQuerydsl().applyPagination(pageable, query);

        List<ImportHistoryJob> result = query.fetch();

        log.debug("[pageFailedJobsCustom] returning = '{}'", result);

        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public long countFailedJobsCustom() {
        log.debug("[countFailedJobsCustom] fetching count start");

        Long count = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(importHistoryJob.id.count())
                .from(importHistoryJob)
                .where(importHistoryJob.error.isNotNull()).fetchOne();

        log.debug("[countFailedJobsCustom] returning = '{}'", count);

        return count;
    }

    @Override
    @Transactional(readOnly = true)
    public long countFailedJobsCustom(String searchText) {
        log.debug("[countFailedJobsCustom] searchText = '{}'", searchText);

        Long count = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(importHistoryJob.id.count())
                .from(importHistoryJob)
                .where(importHistoryJob.error.isNotNull().and(importHistoryJob.importerType.stringValue().like(searchText)))
                .fetchOne();

        log.debug("[countFailedJobsCustom] returning = '{}'", count);

        return count;
    }
}
