/*
 * Declares one custom query: the SlackConfigEntity with the earliest createTime.
 */
package net.dravevan.data.repository.notification.slack_config;

import net.dravevan.data.schema.notification.SlackConfigEntity;

public interface SlackConfigRepositoryCustom {

    SlackConfigEntity findFirstByOrderByCreateTimeAsc();

}
