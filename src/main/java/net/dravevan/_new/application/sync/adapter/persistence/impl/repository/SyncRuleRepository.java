/*
 * Exposes sync rule persistence by combining the base repository's operations with the custom
 * zone-based deletion, and marks the whole interface transactional.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl.repository;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.data.schema.job.sync.preset.SyncRule;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public interface SyncRuleRepository extends BaseRepository<SyncRule>, SyncRuleRepositoryCustom {
}
