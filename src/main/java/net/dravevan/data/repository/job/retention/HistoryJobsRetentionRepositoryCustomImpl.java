/*
 * Serves getRetention by forwarding it unchanged to the HistoryJobsRetentionRepositoryCustom
 * supplied at construction.
 */
package net.dravevan.data.repository.job.retention;

import lombok.NonNull;

import net.dravevan.data.schema.job.HistoryJobsRetention;

public class HistoryJobsRetentionRepositoryCustomImpl implements HistoryJobsRetentionRepositoryCustom {

    @NonNull
    private final HistoryJobsRetentionRepositoryCustom delegate;

    public HistoryJobsRetentionRepositoryCustomImpl(@NonNull HistoryJobsRetentionRepositoryCustom historyJobsRetentionRepositoryDefaultImpl) {
        this.delegate = historyJobsRetentionRepositoryDefaultImpl;
    }

    @Override
    public HistoryJobsRetention getRetention() {
        return delegate.getRetention();
    }
}
