/*
 * Collects the job use-case configurations for JobDomainConfiguration to import, and the
 * status-list use case is the only one listed.
 */
package net.dravevan._new.application.job.use_case;

import net.dravevan._new.application.job.use_case.job_status_list.JobStatusListUseCaseConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(JobStatusListUseCaseConfiguration.class)
public class JobUseCasesConfiguration {
}
