/*
 * Registers the use case that gets an output group device as a Spring bean, backed by the injected
 * push persistence.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceGetUseCase;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceGetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class OutputGroupDeviceGetUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;

    @Bean
    OutputGroupDeviceGetUseCase outputGroupDeviceGetUseCase() {
        // This builder names the property persistence, not pushPersistence as the preset use cases
        // do. A rename has to follow the builder's own naming.
        return OutputGroupDeviceGetUseCaseImpl.builder()
                .persistence(pushPersistence)
                .build();
    }
}
