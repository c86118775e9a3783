/*
 * Spring Data repository for SyncRule, joining the shared BaseRepository operations with a custom
 * delete of all rules for one zone.
 */
package net.dravevan.data.repository.job.sync.rule;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.sync.preset.SyncRule;

import org.springframework.stereotype.Repository;

@Repository
public interface SyncRuleRepository extends BaseRepository<SyncRule>, SyncRuleRepositoryCustom {
}
