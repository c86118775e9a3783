/*
 * Groups the job domain's Spring setup by importing the model mapper and job use-case
 * configurations, and declares no beans of its own.
 */
package net.dravevan._new.application.job;

import net.dravevan._new.application.job.use_case.JobUseCasesConfiguration;
import net.dravevan._new.infrastructure.mapper.cfg.ModelMapperConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ModelMapperConfiguration.class, JobUseCasesConfiguration.class})
public class JobDomainConfiguration {

    // do nothing

}
