/*
 * Registers the use case that gets all output group devices for a preset as a Spring bean. It
 * shares the push persistence.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetGetUseCase;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDevicesForPresetGetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class OutputGroupDevicesForPresetGetUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;

    @Bean
    OutputGroupDevicesForPresetGetUseCase outputGroupDevicesForPresetGetUseCase() {
        // The persistence goes in under the builder property persistence, as in the other output
        // group use cases.
        return OutputGroupDevicesForPresetGetUseCaseImpl.builder()
                .persistence(pushPersistence)
                .build();
    }
}
