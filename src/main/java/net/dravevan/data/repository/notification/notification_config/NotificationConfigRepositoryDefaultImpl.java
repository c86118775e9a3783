/*
 * Finds the notification configuration with the lowest createTime using a read-only Querydsl
 * query. It wraps the possibly missing row in Optional and logs that Optional at debug level
 * before returning it.
 */
package net.dravevan.data.repository.notification.notification_config;

import java.util.Objects;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.notification.NotificationConfigEntity;
import net.dravevan.data.schema.notification.QNotificationConfigEntity;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Slf4j
public class NotificationConfigRepositoryDefaultImpl extends QuerydslRepositorySupport
        implements NotificationConfigRepositoryCustom {

    public NotificationConfigRepositoryDefaultImpl() {
        // Binds the Querydsl support to NotificationConfigEntity so the query below can be built
        // for it.
        super(NotificationConfigEntity.class);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<NotificationConfigEntity> findFirstByOrderByCreateTimeAsc() {
        QNotificationConfigEntity notificationConfig = QNotificationConfigEntity.notificationConfigEntity;

        // requireNonNull stops early if the Querydsl helper is missing. fetchFirst returns only
        // the row with the earliest createTime, or null when the table is empty.
        NotificationConfigEntity notification = Objects.requireNonNull(getQuerydsl()).createQuery()
                .select(notificationConfig)
                .from(notificationConfig)
                .orderBy(notificationConfig.createTime.asc())
                .fetchFirst();

        // Turns the null from an empty table into Optional.empty(), so this method never returns
        // null.
        Optional<NotificationConfigEntity> optionalNotificationConfig = Optional.ofNullable(notification);

        // Logs the Optional itself, so an empty table shows up as Optional.empty.
        log.debug("[findFirstByOrderByCreateTimeAsc] result = '{}'", optionalNotificationConfig);
        return optionalNotificationConfig;
    }
}
