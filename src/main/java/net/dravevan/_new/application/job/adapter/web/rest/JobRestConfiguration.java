/*
 * Builds the REST controller for listing job statuses from the ModelMapper and
 * JobStatusListUseCase beans. Importing JobDomainConfiguration places the configurations that
 * supply these dependencies in the context wherever this class is loaded.
 */
package net.dravevan._new.application.job.adapter.web.rest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.job.JobDomainConfiguration;
import net.dravevan._new.application.job.adapter.web.rest.job_status_list.JobStatusListController;
import net.dravevan._new.application.job.use_case.job_status_list.JobStatusListUseCase;

import org.modelmapper.ModelMapper;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(JobDomainConfiguration.class)
@RequiredArgsConstructor
public class JobRestConfiguration {

    @NonNull private final ModelMapper modelMapper;
    @NonNull private final JobStatusListUseCase jobStatusListUseCase;

    /**
     * Spring creates this bean only when the context holds no JobStatusListController yet, so
     * another definition takes precedence over this one.
     */
    @Bean
    @ConditionalOnMissingBean
    JobStatusListController jobStatusListController() {
        return JobStatusListController
                .builder()
                .jobModelMapper(this.modelMapper)
                .jobStatusListUseCase(this.jobStatusListUseCase)
                .build();
    }

}
