/*
 * Runs the ScanHistoryJob queries with Querydsl on top of Spring's QuerydslRepositorySupport,
 * which supplies the entity manager, query factories and pagination helper. The count and the
 * searching page query share one filter, a case-insensitive LIKE on name or description, so the
 * count matches the rows the paged query can return. Reads run in read-only transactions and the
 * age-based delete in a writing one.
 */
package net.dravevan.data.repository.job.scan.history_job;

import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.JPQLQuery;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.job.scan.QScanHistoryJob;
import net.dravevan.data.schema.job.scan.ScanHistoryJob;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Query DSL ScanHistoryJob repository implementation.
 *
 */
@Repository
@Slf4j
public class ScanHistoryJobRepositoryDefaultImpl extends QuerydslRepositorySupport implements ScanHistoryJobRepositoryCustom {

    /**
     * Default constructor.
     */
    public ScanHistoryJobRepositoryDefaultImpl() {
        // Registers ScanHistoryJob as the domain type that the support class uses for getQuerydsl,
        // from and delete.
        super(ScanHistoryJob.class);
    }

    @Override
    @Transactional(readOnly = true)
    public long count(@NonNull String searchText) {
        log.debug("[countScanJobs] searchText = '{}'", searchText);

        final QScanHistoryJob scanHistoryJob = QScanHistoryJob.scanHistoryJob;
        // getQuerydsl() is null until the support class has its entity manager, and requireNonNull
        // turns that into an immediate NullPointerException. searchText is used as the LIKE
        // pattern as given, with no wildcards added: "%nightly%" matches a job named "Nightly
        // scan", while "nightly" matches only a name or description equal to it ignoring case.
        long count = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(scanHistoryJob.id.count())
                .from(scanHistoryJob)
                .where(Expressions.anyOf(
                        scanHistoryJob.name.likeIgnoreCase(searchText),
                        scanHistoryJob.description.likeIgnoreCase(searchText)
                )).fetchOne();

        log.debug("[countScanJobs] returning = '{}'", count);
        return count;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ScanHistoryJob> pageScanJobs(String searchText, Pageable pageable) {
        log.debug("[pageScanJobs] searchText = '{}', pageable = '{}'", searchText, pageable);

        final QScanHistoryJob scanHistoryJob = QScanHistoryJob.scanHistoryJob;
        JPQLQuery<ScanHistoryJob> query = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(scanHistoryJob)
                .from(scanHistoryJob)
                .where(Expressions.anyOf(
                        scanHistoryJob.name.likeIgnoreCase(searchText),
                        scanHistoryJob.description.likeIgnoreCase(searchText)
                ));

        // Adds offset, limit and ordering from pageable before fetch; page 2 of size 20 gives
        // offset 40 and limit 20.
        getQuerydsl().applyPagination(pageable, query);

        List<ScanHistoryJob> result = query.fetch();

        log.debug("[pageScanJobs] returning = '{}'", result);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ScanHistoryJob> pageScanJobs(Pageable pageable) {
        log.debug("[pageScanJobs] pageable = '{}'", pageable);

        final QScanHistoryJob scanHistoryJob = QScanHistoryJob.scanHistoryJob;
        JPQLQuery<ScanHistoryJob> query = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(scanHistoryJob)
                .from(scanHistoryJob);

        getQuerydsl().applyPagination(pageable, query);

        List<ScanHistoryJob> result = query.fetch();

        log.debug("[pageScanJobs] returning = '{}'", result);
        return result;
    }

    @Override
    public Optional<ScanHistoryJob> findByName(@NonNull String name) {
        // fetchFirst limits the query to one row and returns null when none match, which becomes
        // an empty Optional; with several jobs of one name, no ordering decides which is returned.
        return Optional.ofNullable(
                from(QScanHistoryJob.scanHistoryJob)
                        .where(QScanHistoryJob.scanHistoryJob.name.eq(name))
                        .fetchFirst()
        );
    }

    @Transactional
    @Override
    public long deleteHistoryJobOlderThan(long timePoint) {
        log.debug("[deleteHistoryJobOlderThan]");
        final QScanHistoryJob scanHistoryJob = QScanHistoryJob.scanHistoryJob;
        // A single bulk JPQL delete, which needs the writable transaction; rows are removed
        // without being loaded, so entity callbacks and cascades do not run. The comparison is
        // strict: a job whose createTime equals timePoint is kept.
        long deleteResult = delete(scanHistoryJob)
                .where(scanHistoryJob.createTime.lt(timePoint))
                .execute();
        log.debug("[deleteHistoryJobOlderThan] returning = '{}'", deleteResult);
        return deleteResult;
    }
}
