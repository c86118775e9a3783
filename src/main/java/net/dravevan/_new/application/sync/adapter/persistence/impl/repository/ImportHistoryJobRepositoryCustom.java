/*
 * Paged listing and counting of import history jobs, split into succeeded and failed jobs. Each
 * kind has an unfiltered form and a form filtered by search text.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl.repository;

import java.util.List;

import net.dravevan.data.schema.job.sync.ImportHistoryJob;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface ImportHistoryJobRepositoryCustom {

    List<ImportHistoryJob> pageSucceedJobsCustom(Pageable pageable);

    /**
     * The searchText variants match the text against the job's importer type.
     */
    List<ImportHistoryJob> pageSucceedJobsCustom(String searchText, Pageable pageable);

    int countSucceedJobsCustom();

    int countSucceedJobsCustom(String searchText);

    List<ImportHistoryJob> pageFailedJobsCustom(Pageable pageable);

    List<ImportHistoryJob> pageFailedJobsCustom(String searchText, Pageable pageable);

    int countFailedJobsCustom();

    int countFailedJobsCustom(String searchText);
}
