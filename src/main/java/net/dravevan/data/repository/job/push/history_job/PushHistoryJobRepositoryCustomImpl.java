/*
 * Forwards each PushHistoryJobRepositoryCustom method unchanged to the delegate given to its
 * constructor and adds no logic, so every result and exception comes from that delegate.
 */
package net.dravevan.data.repository.job.push.history_job;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.job.push.PushHistoryJob;

import org.springframework.data.domain.Pageable;

public class PushHistoryJobRepositoryCustomImpl implements PushHistoryJobRepositoryCustom {

    @NonNull
    private final PushHistoryJobRepositoryCustom delegate;

    public PushHistoryJobRepositoryCustomImpl(@NonNull PushHistoryJobRepositoryCustom pushHistoryJobRepositoryDefaultImpl) {
        this.delegate = pushHistoryJobRepositoryDefaultImpl;
    }

    @Override
    public long countPushJobs(String searchText) {
        return delegate.countPushJobs(searchText);
    }

    @Override
    public long deleteHistoryJobOlderThan(long timePoint) {
        return delegate.deleteHistoryJobOlderThan(timePoint);
    }

    @Override
    public Optional<PushHistoryJob> findByName(@NonNull String name) {
        return delegate.findByName(name);
    }

    @Override
    public List<PushHistoryJob> pagePushJobs(String searchText, Pageable pageable) {
        return delegate.pagePushJobs(searchText, pageable);
    }

    @Override
    public List<PushHistoryJob> pagePushJobs(Pageable pageable) {
        return delegate.pagePushJobs(pageable);
    }
}
