/*
 * Declares one list operation that takes a JobStatusListCommand and returns a Result wrapping a
 * Page of JobModel entries.
 */
package net.dravevan._new.application.job.use_case.job_status_list;

import lombok.NonNull;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.job.domain.JobModel;
import net.dravevan.common.lang.Result;

public interface JobStatusListUseCase {
    Result<Page<JobModel>> list(@NonNull final JobStatusListCommand command);
}
