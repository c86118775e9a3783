/*
 * Declares a lookup of the oldest Pushover configuration, returned as an Optional that is empty
 * when none exists.
 */
package net.dravevan.data.repository.notification.push_over_config;

import java.util.Optional;

import net.dravevan.data.schema.notification.PushoverConfigEntity;

public interface PushoverConfigRepositoryCustom {

    Optional<PushoverConfigEntity> findFirstByOrderByCreateTimeAsc();
}
