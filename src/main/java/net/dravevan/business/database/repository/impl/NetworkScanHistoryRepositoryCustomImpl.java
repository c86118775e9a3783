/*
 * Pages, counts and purges ScanHistoryJob rows with Querydsl. The search variants match name or
 * description with a case-insensitive LIKE, and paging and sorting come from the Spring Pageable
 * through applyPagination. Counts are narrowed to int, and the purge is a single bulk delete by
 * creation time.
 */
package net.dravevan.business.database.repository.impl;

import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.List;

import net.dravevan.business.database.repository.NetworkScanHistoryRepositoryCustom;
import net.dravevan.data.schema.job.scan.QScanHistoryJob;
import net.dravevan.data.schema.job.scan.ScanHistoryJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

/**
 * NetworkScanHistoryRepositoryCustom implementation class
 *
 */
public class NetworkScanHistoryRepositoryCustomImpl extends QuerydslRepositorySupport implements NetworkScanHistoryRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(NetworkScanHistoryRepositoryCustomImpl.class);

    /**
     * default constructor
     */
    public NetworkScanHistoryRepositoryCustomImpl() {
        super(ScanHistoryJob.class);
    }

    /**
     * searchText is used as a LIKE pattern as given, with no wildcards added, so a caller wanting
     * a partial match must include them. For example, 'scan' matches only a name or description
     * equal to 'scan' in any case, while '%scan%' matches any that contains it.
     */
    @Override
    @Transactional(readOnly = true)
    public List<ScanHistoryJob> pageScanJobs(String searchText, Pageable pageable) {
        log.debug("[pageScanJobs] searchText = '{}', pageable = '{}'", searchText, pageable);

        QScanHistoryJob qScanHistoryJob = QScanHistoryJob.scanHistoryJob;
        JPQLQuery<ScanHistoryJob> query = this.getQuerydsl()
                .createQuery()
                .select(qScanHistoryJob)
                .from(qScanHistoryJob)
                .where(
                        Expressions.anyOf(
                                qScanHistoryJob.name.likeIgnoreCase(searchText),
                                qScanHistoryJob.description.likeIgnoreCase(searchText)
                        )
                );

        // applyPagination sets the offset, the limit and the Pageable's sort on the query before
        // it is fetched.
        getQuerydsl().applyPagination(pageable, query);

        List<ScanHistoryJob> result = query.fetch();
        log.debug("[pageScanJobs] returning = '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ScanHistoryJob> pageScanJobs(Pageable pageable) {
        log.debug("[pageScanJobs] pageable = '{}'", pageable);

        QScanHistoryJob qScanHistoryJob = QScanHistoryJob.scanHistoryJob;
        JPQLQuery<ScanHistoryJob> query = this.getQuerydsl()
                .createQuery()
                .select(qScanHistoryJob)
                .from(qScanHistoryJob);

        getQuerydsl().applyPagination(pageable, query);

        List<ScanHistoryJob> result = query.fetch();
        log.debug("[pageScanJobs] returning = '{}'", result);
        return result;
    }

    /**
     * Uses the same LIKE conditions as the searching pageScanJobs, so for the same text the count
     * equals the total across its pages.
     */
    @Override
    @Transactional(readOnly = true)
    public int countScanJobs(String searchText) {
        log.debug("[countScanJobs] searchText = '{}'", searchText);

        QScanHistoryJob qScanHistoryJob = QScanHistoryJob.scanHistoryJob;
        Long fetch = this.getQuerydsl()
                .createQuery()
                .select(qScanHistoryJob.id.count())
                .from(qScanHistoryJob)
                .where(Expressions.anyOf(
                        qScanHistoryJob.name.likeIgnoreCase(searchText),
                        qScanHistoryJob.description.likeIgnoreCase(searchText))
                ).fetchOne();

        // A count query always yields one row, so fetch is not null here; intValue narrows the
        // long count to the int return type.
        int result = fetch.intValue();
        log.debug("[countScanJobs] returning = '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public int countScanJobs() {
        log.debug("[countScanJobs]");

        QScanHistoryJob qScanHistoryJob = QScanHistoryJob.scanHistoryJob;
        Long fetch = this.getQuerydsl()
                .createQuery()
                .select(qScanHistoryJob.id.count())
                .from(qScanHistoryJob)
                .fetchOne();

        int result = fetch.intValue();
        log.debug("[countScanJobs] returning = '{}'", result);
        return result;
    }

    @Override
    @Transactional
    public int deleteHistoryJobOlderThan(long timePoint) {
        log.debug("[deleteHistoryJobOlderThan]");

        QScanHistoryJob qScanHistoryJob = QScanHistoryJob.scanHistoryJob;
        // Runs one JPQL bulk delete of every job whose createTime is strictly below timePoint, so
        // a job created exactly at timePoint is kept. A bulk delete runs in the database without
        // loading the entities.
        long deleteResult = this.delete(qScanHistoryJob).where(qScanHistoryJob.createTime.lt(timePoint)).execute();

        log.debug("[deleteHistoryJobOlderThan] returning = '{}'", deleteResult);
        // The affected-row count is narrowed to int for the return type.
        return (int) deleteResult;
    }
}
