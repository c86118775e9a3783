/*
 * Fetches the Pushover configuration with the earliest createTime via a read-only Querydsl query.
 * It wraps a possibly absent row in Optional and logs that Optional at debug level.
 */
package net.dravevan.data.repository.notification.push_over_config;

import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.notification.PushoverConfigEntity;
import net.dravevan.data.schema.notification.QPushoverConfigEntity;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Slf4j
public class PushoverConfigRepositoryDefaultImpl
        extends QuerydslRepositorySupport
        implements PushoverConfigRepositoryCustom {

    public PushoverConfigRepositoryDefaultImpl() {
        // Ties the Querydsl support to PushoverConfigEntity so the query below targets that
        // entity.
        super(PushoverConfigEntity.class);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PushoverConfigEntity> findFirstByOrderByCreateTimeAsc() {
        QPushoverConfigEntity pushoverConfig = QPushoverConfigEntity.pushoverConfigEntity;

        // requireNonNull fails fast without a Querydsl helper. The ascending order on createTime
        // plus fetchFirst yields one row, or null if no configuration exists.
        PushoverConfigEntity pushover = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(pushoverConfig)
                .from(pushoverConfig)
                .orderBy(pushoverConfig.createTime.asc())
                .fetchFirst();

        // Wraps the null from an empty table as Optional.empty(), so callers never see null.
        Optional<PushoverConfigEntity> optionalPushoverConfig = Optional.ofNullable(pushover);

        // The Optional is logged rather than the entity, so a missing row appears as
        // Optional.empty.
        log.debug("[findFirstByOrderByCreateTimeAsc] result = '{}'", optionalPushoverConfig);
        return optionalPushoverConfig;
    }
}
