/*
 * Exposes the use case that sets an output group's devices as push targets and builds it from the
 * single injected PushPersistence. Spring supplies that dependency through the constructor Lombok
 * generates for the final field.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_push_target_add_output_group.SetOutputGroupDevicesAsPushTargetUseCase;
import net.dravevan._new.application.push.use_case.preset_push_target_add_output_group.SetOutputGroupDevicesAsPushTargetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AllArgsConstructor
@Configuration
public class SetOutputGroupDevicesAsPushTargetUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;

    /**
     * Package-private visibility is enough for Spring to call this factory method. With the
     * default singleton scope, the container calls it once and shares the resulting use case.
     */
    @Bean
    SetOutputGroupDevicesAsPushTargetUseCase setOutputGroupDevicesAsPushTargetUseCase() {
        return SetOutputGroupDevicesAsPushTargetUseCaseImpl.builder()
                .pushPersistence(this.pushPersistence)
                .build();
    }

}
