/*
 * Looks up Slack configs through the shared group repository and returns the earliest created one,
 * or null if none exists.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.SlackConfig;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface SlackConfigRepository extends BaseGroupRepository<SlackConfig> {

    /**
     * @return earliest created config
     */
    SlackConfig findFirstByOrderByCreateTimeAsc();
}
