/*
 * Spring configuration for the job domain that imports the ModelMapper setup and the job use-case
 * configurations, so importing this one class registers both.
 */
package net.dravevan._new.application.job.cfg;

import net.dravevan._new.application.job.use_case.JobUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ModelMapperConfiguration.class, JobUseCasesConfiguration.class})
public class JobDomainConfiguration {
}
