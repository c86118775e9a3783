/*
 * Runs the Querydsl query behind the Slack config lookup inside a read-only transaction. It orders
 * SlackConfigEntity rows by createTime ascending, keeps only the first one, logs it at debug level
 * and returns it.
 */
package net.dravevan.data.repository.notification.slack_config;

import java.util.Objects;

import net.dravevan.data.schema.notification.QSlackConfigEntity;
import net.dravevan.data.schema.notification.SlackConfigEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class SlackConfigRepositoryDefaultImpl extends QuerydslRepositorySupport implements SlackConfigRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(SlackConfigRepositoryDefaultImpl.class);

    public SlackConfigRepositoryDefaultImpl() {
        super(SlackConfigEntity.class);
    }

    @Transactional(readOnly = true)
    @Override
    public SlackConfigEntity findFirstByOrderByCreateTimeAsc() {
        final QSlackConfigEntity slackConfig = QSlackConfigEntity.slackConfigEntity;

        // requireNonNull fails fast if the Querydsl helper is not set up. fetchFirst limits the
        // result to one row, so the oldest config wins and rows with equal createTime come back in
        // the database's order. With no rows the result is null, and that null is logged and
        // returned.
        final SlackConfigEntity slack = Objects.requireNonNull(getQuerydsl())
                .createQuery().select(slackConfig).from(slackConfig)
                .orderBy(slackConfig.createTime.asc()).fetchFirst();

        log.debug("[findFirstByOrderByCreateTimeAsc] result = '{}'", slack);

        return slack;
    }
}
