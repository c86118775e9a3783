/*
 * Declares a single lookup for the history job retention record.
 */
package net.dravevan.data.repository.job.retention;

import net.dravevan.data.schema.job.HistoryJobsRetention;

public interface HistoryJobsRetentionRepositoryCustom {

    HistoryJobsRetention getRetention();

}
