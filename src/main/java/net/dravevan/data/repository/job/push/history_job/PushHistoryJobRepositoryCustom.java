/*
 * Declares push history job queries beyond BaseRepository: counting and paging jobs, optionally
 * filtered by search text, looking one up by name, and deleting jobs older than a time point.
 */
package net.dravevan.data.repository.job.push.history_job;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.job.push.PushHistoryJob;

import org.springframework.data.domain.Pageable;

public interface PushHistoryJobRepositoryCustom {

    long countPushJobs(String searchText);

    long deleteHistoryJobOlderThan(long timePoint);

    Optional<PushHistoryJob> findByName(@NonNull String name);

    List<PushHistoryJob> pagePushJobs(String searchText, Pageable pageable);

    List<PushHistoryJob> pagePushJobs(Pageable pageable);
}
