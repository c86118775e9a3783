/*
 * Reads the backup retention setting with a read-only Querydsl JPA query over all BackupsRetention
 * rows, ordered by creation time. It implements the same custom interface that
 * BackupsRetentionRepositoryCustomImpl delegates through.
 */
package net.dravevan.data.repository.backup.retention;

import com.querydsl.jpa.JPQLQuery;

import java.util.Objects;

import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.data.schema.backup.retention.QBackupsRetention;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class BackupsRetentionRepositoryDefaultImpl extends QuerydslRepositorySupport implements BackupsRetentionRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(BackupsRetentionRepositoryDefaultImpl.class);

    public BackupsRetentionRepositoryDefaultImpl() {

        // Passing the entity class lets QuerydslRepositorySupport build its Querydsl helper for
        // BackupsRetention once the entity manager is set.
        super(BackupsRetention.class);
    }

    @Override
    @Transactional(readOnly = true)
    public BackupsRetention getRetention() {
        log.debug("[getRetention]");

        QBackupsRetention backupsRetention = QBackupsRetention.backupsRetention;

        // getQuerydsl stays null until Spring injects the entity manager, so requireNonNull fails
        // with NullPointerException if this runs earlier.
        JPQLQuery<BackupsRetention> query = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(backupsRetention)
                .from(backupsRetention)
                .orderBy(backupsRetention.createTime.asc());

        // fetchOne returns null when the table has no row and throws NonUniqueResultException when
        // the query matches more than one.
        BackupsRetention result = query.fetchOne();

        log.debug("[getRetention] returning = '{}'", result);

        return result;
    }

}
