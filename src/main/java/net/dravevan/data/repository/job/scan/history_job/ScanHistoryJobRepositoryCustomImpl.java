/*
 * Implements the custom ScanHistoryJob query methods by forwarding each call unchanged to another
 * ScanHistoryJobRepositoryCustom given to the constructor, so all query logic lives in that
 * delegate.
 */
package net.dravevan.data.repository.job.scan.history_job;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.job.scan.ScanHistoryJob;

import org.springframework.data.domain.Pageable;

/**
 * Custom ScanHistoryJob repository implementation.
 *
 */
public class ScanHistoryJobRepositoryCustomImpl implements ScanHistoryJobRepositoryCustom {

    @NonNull
    private final ScanHistoryJobRepositoryCustom delegate;

    public ScanHistoryJobRepositoryCustomImpl(@NonNull ScanHistoryJobRepositoryCustom scanHistoryJobRepositoryDefaultImpl) {
        this.delegate = scanHistoryJobRepositoryDefaultImpl;
    }

    @Override
    public List<ScanHistoryJob> pageScanJobs(Pageable pageable) {
        return delegate.pageScanJobs(pageable);
    }

    @Override
    public long count(@NonNull String searchText) {
        return delegate.count(searchText);
    }

    @Override
    public List<ScanHistoryJob> pageScanJobs(String searchText, Pageable pageable) {
        return delegate.pageScanJobs(searchText, pageable);
    }

    @Override
    public Optional<ScanHistoryJob> findByName(@NonNull String name) {
        return delegate.findByName(name);
    }

    @Override
    public long deleteHistoryJobOlderThan(long timePoint) {
        return delegate.deleteHistoryJobOlderThan(timePoint);
    }
}
