/*
 * Looks up Pushover notification configs through the shared group repository and returns the one
 * created first; each method runs in a transaction.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.PushoverConfig;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface PushoverConfigRepository extends BaseGroupRepository<PushoverConfig> {

    /**
     * @return earliest created config
     */
    PushoverConfig findFirstByOrderByCreateTimeAsc();
}
