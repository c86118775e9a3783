/*
 * Builds the job status list use case bean from the ModelMapper and CoreApi beans, which Spring
 * passes in through the Lombok-generated constructor.
 */
package net.dravevan._new.application.job.use_case.job_status_list;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreApi;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class JobStatusListUseCaseConfiguration {

    /**
     * The generated constructor rejects a null dependency with NullPointerException.
     */
    @NonNull
    private final ModelMapper modelMapper;

    @NonNull
    private final CoreApi coreApi;

    /**
     * The bean is registered under the JobStatusListUseCase type, so callers see only that type
     * and not the implementation class.
     */
    @Bean
    JobStatusListUseCase jobStatusListUseCase() {

        return JobStatusListUseCaseImpl
                .builder()
                .mapper(modelMapper)
                .coreApi(coreApi)
                .build();
    }
}
