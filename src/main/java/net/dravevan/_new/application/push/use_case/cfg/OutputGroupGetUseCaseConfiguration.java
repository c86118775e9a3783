/*
 * Registers the use case that gets an output group as a Spring bean, built on the push
 * persistence.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupGetUseCase;
import net.dravevan._new.application.push.use_case.preset_get_output_group.OutputGroupGetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class OutputGroupGetUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;

    @Bean
    OutputGroupGetUseCase outputGroupGetUseCase() {
        // The builder property here is called persistence. Passing pushPersistence under another
        // name would not compile.
        return OutputGroupGetUseCaseImpl.builder()
                .persistence(pushPersistence)
                .build();
    }
}
