/*
 * Stores notification configurations through the group base repository. The added query returns
 * the earliest created one, or null when none exists.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.NotificationConfig;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface NotificationConfigRepository extends BaseGroupRepository<NotificationConfig> {

    NotificationConfig findFirstByOrderByCreateTimeAsc();

}
