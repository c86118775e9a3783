package net.dravevan.data.repository.job.push.api.retention;

import java.util.Optional;

import net.dravevan.data.schema.job.push.PushRetention;

/**
 * Custom query contract, implemented by the Querydsl-based default implementation and by the
 * delegating wrapper.
 */
public interface PushRetentionRepositoryCustom {

    /**
     * Find the push retention with the oldest create time
     * 
     * @return the oldest push retention, or no push retention if none are found
     */
    Optional<PushRetention> findFirstByOrderByCreateTimeAsc();
}
