/*
 * Spring Data repository for PushoverConfigEntity, adding a custom earliest-configuration lookup
 * to the BaseRepository operations.
 */
package net.dravevan.data.repository.notification.push_over_config;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.notification.PushoverConfigEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface PushoverConfigRepository extends BaseRepository<PushoverConfigEntity>, PushoverConfigRepositoryCustom {
}
