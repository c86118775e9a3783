/*
 * Pages and counts push history jobs with or without a filter string, so a page and its total can
 * share one filter. Also deletes jobs older than a given time.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.data.schema.job.push.PushHistoryJob;

import org.springframework.data.domain.Pageable;

public interface PushHistoryRepositoryCustom {

    List<PushHistoryJob> pagePushJobs(String filter, Pageable pageable);

    List<PushHistoryJob> pagePushJobs(Pageable pageable);

    int countPushJobs(String filter);

    int countPushJobs();

    int deleteHistoryJobOlderThan(long time);

}
