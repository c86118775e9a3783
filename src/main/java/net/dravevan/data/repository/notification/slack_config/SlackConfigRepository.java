/*
 * Spring Data repository for SlackConfigEntity that joins the shared BaseRepository operations
 * with the custom oldest-record lookup.
 */
package net.dravevan.data.repository.notification.slack_config;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.notification.SlackConfigEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface SlackConfigRepository extends BaseRepository<SlackConfigEntity>, SlackConfigRepositoryCustom {
}
