/*
 * Spring Data repository for PushRetention that combines the BaseRepository operations with the
 * custom oldest-retention lookup.
 */
package net.dravevan.data.repository.job.push.api.retention;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.push.PushRetention;

import org.springframework.stereotype.Repository;

@Repository
public interface PushRetentionRepository extends BaseRepository<PushRetention>, PushRetentionRepositoryCustom {
}
