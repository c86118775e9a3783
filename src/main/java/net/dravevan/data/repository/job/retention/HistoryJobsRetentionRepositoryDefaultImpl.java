/*
 * Reads the history job retention setting with a read-only Querydsl query that selects the entity
 * without any filter, so the table is expected to hold at most one row.
 */
package net.dravevan.data.repository.job.retention;

import com.querydsl.jpa.JPQLQuery;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.data.schema.job.QHistoryJobsRetention;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Repository
public class HistoryJobsRetentionRepositoryDefaultImpl extends QuerydslRepositorySupport implements HistoryJobsRetentionRepositoryCustom {

    public HistoryJobsRetentionRepositoryDefaultImpl() {
        super(HistoryJobsRetention.class);
    }

    @Override
    @Transactional(readOnly = true)
    public HistoryJobsRetention getRetention() {
        log.debug("[getRetention]");
        QHistoryJobsRetention historyJobsRetention = QHistoryJobsRetention.historyJobsRetention;
        JPQLQuery<HistoryJobsRetention> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(historyJobsRetention)
                .from(historyJobsRetention);

        // fetchOne returns null on an empty table and throws NonUniqueResultException if two or
        // more rows exist, so exactly one row must be kept.
        HistoryJobsRetention result = query.fetchOne();

        log.debug("[getRetention] returning = '{}'", result);
        return result;
    }
}
