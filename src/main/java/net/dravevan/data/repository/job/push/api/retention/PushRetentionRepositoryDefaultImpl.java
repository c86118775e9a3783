/*
 * Finds the push retention with the smallest createTime using a Querydsl query over PushRetention
 * in a read-only transaction, logs the result at debug level and returns it as an Optional.
 */
package net.dravevan.data.repository.job.push.api.retention;

import java.util.Objects;
import java.util.Optional;

import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.data.schema.job.push.QPushRetention;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class PushRetentionRepositoryDefaultImpl extends QuerydslRepositorySupport implements PushRetentionRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(PushRetentionRepositoryDefaultImpl.class);

    public PushRetentionRepositoryDefaultImpl() {
        super(PushRetention.class);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushRetention> findFirstByOrderByCreateTimeAsc() {
        final QPushRetention pushRetention = QPushRetention.pushRetention;

        // Ascending createTime with fetchFirst keeps only the oldest row; an empty table yields
        // null, which becomes an empty Optional, and requireNonNull fails fast if Querydsl support
        // is not set up.
        Optional<PushRetention> optionalRetention = Optional
                .ofNullable(Objects
                        .requireNonNull(this.getQuerydsl())
                        .createQuery()
                        .select(pushRetention)
                        .from(pushRetention)
                        .orderBy(pushRetention.createTime.asc())
                        .fetchFirst());

        log.debug("[findFirstByOrderByCreateTimeAsc] result = '{}'", optionalRetention);

        return optionalRetention;
    }
}
