/*
 * Spring Data repository for PushRetention records; the interface-level annotation puts every
 * method in a transaction.
 */
package net.dravevan._new.application.push.adapter.persistence.impl.repository;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.data.schema.job.push.PushRetention;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface PushRetentionRepository extends BaseRepository<PushRetention> {

    /**
     * Read-only derived query that returns the record with the earliest createTime, or an empty
     * Optional when none exist.
     */
    @Transactional(readOnly = true)
    Optional<PushRetention> findFirstByOrderByCreateTimeAsc();

    @Override
    void delete(@NonNull PushRetention config);

}
