/*
 * Forwards the oldest-notification-configuration lookup unchanged to a
 * NotificationConfigRepositoryCustom handed to the constructor, so repository callers reach the
 * Querydsl query through it.
 */
package net.dravevan.data.repository.notification.notification_config;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.notification.NotificationConfigEntity;

public class NotificationConfigRepositoryCustomImpl implements NotificationConfigRepositoryCustom {

    @NonNull
    private final NotificationConfigRepositoryCustom delegate;

    public NotificationConfigRepositoryCustomImpl(NotificationConfigRepositoryCustom notificationConfigRepositoryDefaultImpl) {
        this.delegate = notificationConfigRepositoryDefaultImpl;
    }

    @Override
    public Optional<NotificationConfigEntity> findFirstByOrderByCreateTimeAsc() {
        // The delegate's Optional is passed through as is, with no default or unwrapping applied.
        return this.delegate.findFirstByOrderByCreateTimeAsc();
    }
}
