/*
 * Reads and deletes the history job retention setting.
 */
package net.dravevan.business.database.repository;

import lombok.NonNull;

import net.dravevan.data.schema.job.HistoryJobsRetention;

import org.springframework.data.jpa.repository.Query;

public interface HistoryJobsRetentionRepository extends BaseRepository<HistoryJobsRetention> {

    /**
     * Selects every row as a single result, so it expects at most one stored retention.
     */
    @Query("SELECT r FROM HistoryJobsRetention r")
    HistoryJobsRetention getRetention();

    void delete(@NonNull HistoryJobsRetention entity);
}
