/*
 * Declares a lookup of the oldest notification configuration, wrapped in Optional so an absent row
 * needs no null check.
 */
package net.dravevan.data.repository.notification.notification_config;

import java.util.Optional;

import net.dravevan.data.schema.notification.NotificationConfigEntity;

public interface NotificationConfigRepositoryCustom {

    Optional<NotificationConfigEntity> findFirstByOrderByCreateTimeAsc();
}
