/*
 * Spring Data repository for NotificationConfigEntity, combining BaseRepository operations with a
 * custom query for the earliest-created configuration.
 */
package net.dravevan.data.repository.notification.notification_config;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.notification.NotificationConfigEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface NotificationConfigRepository
        extends BaseRepository<NotificationConfigEntity>, NotificationConfigRepositoryCustom {
}
