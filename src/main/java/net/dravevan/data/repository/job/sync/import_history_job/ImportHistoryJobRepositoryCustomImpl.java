/*
 * Forwards every ImportHistoryJobRepositoryCustom call, with unchanged arguments and results, to a
 * delegate given at construction. Under Spring Data's convention, a class named after a fragment
 * interface plus Impl backs that fragment's methods on repositories that extend it. This class
 * therefore links ImportHistoryJobRepository to the query code held by the delegate. Queries,
 * results, exceptions and transaction settings all come from the delegate; this class adds no
 * logic of its own.
 */
package net.dravevan.data.repository.job.sync.import_history_job;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.schema.job.sync.ImportHistoryJob;

import org.springframework.data.domain.Pageable;

public class ImportHistoryJobRepositoryCustomImpl implements ImportHistoryJobRepositoryCustom {

    // all calls are delegated to the default implementation
    @NonNull
    private final ImportHistoryJobRepositoryCustom delegate;

    public ImportHistoryJobRepositoryCustomImpl(@NonNull ImportHistoryJobRepositoryCustom importHistoryJobRepositoryDefaultImpl) {
        this.delegate = importHistoryJobRepositoryDefaultImpl;
    }

    @Override
    public int deleteHistoryJobOlderThan(long timePoint) {
        return delegate.deleteHistoryJobOlderThan(timePoint);
    }

    @Override
    public List<ImportHistoryJob> pageSucceedJobsCustom(Pageable pageable) {
        return delegate.pageSucceedJobsCustom(pageable);
    }

    /**
     * The search string is passed on untouched; the delegate uses it directly as a LIKE pattern,
     * so any wildcards must already be in it.
     */
    @Override
    public List<ImportHistoryJob> pageSucceedJobsCustom(String search, Pageable pageable) {
        return delegate.pageSucceedJobsCustom(search, pageable);
    }

    @Override
    public long countSucceedJobsCustom() {
        return delegate.countSucceedJobsCustom();
    }

    @Override
    public long countSucceedJobsCustom(String search) {
        return delegate.countSucceedJobsCustom(search);
    }

    @Override
    public List<ImportHistoryJob> pageFailedJobsCustom(Pageable pageable) {
        return delegate.pageFailedJobsCustom(pageable);
    }

    @Override
    public List<ImportHistoryJob> pageFailedJobsCustom(String search, Pageable pageable) {
        return delegate.pageFailedJobsCustom(search, pageable);
    }

    @Override
    public long countFailedJobsCustom() {
        return delegate.countFailedJobsCustom();
    }

    @Override
    public long countFailedJobsCustom(String search) {
        return delegate.countFailedJobsCustom(search);
    }
}
