/*
 * Spring Data repository for EmailConfigEntity that adds a custom lookup of the oldest
 * configuration to the BaseRepository operations.
 */
package net.dravevan.data.repository.notification.email_config;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.notification.EmailConfigEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface EmailConfigRepository extends BaseRepository<EmailConfigEntity>, EmailConfigRepositoryCustom {
}
