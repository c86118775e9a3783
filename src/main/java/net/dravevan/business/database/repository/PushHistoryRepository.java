/*
 * Push history job repository that joins base operations with the custom paging and deletion
 * queries.
 */
package net.dravevan.business.database.repository;

import net.dravevan.data.schema.job.push.PushHistoryJob;

public interface PushHistoryRepository extends BaseRepository<PushHistoryJob>, PushHistoryRepositoryCustom {

}
