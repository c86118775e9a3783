/*
 * Registers the use case that adds a push target as a Spring bean, built around the injected push
 * persistence.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_push_target_add_device_or_tag.AddPushTargetUseCase;
import net.dravevan._new.application.push.use_case.preset_push_target_add_device_or_tag.AddPushTargetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class AddPushTargetUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;

    @Bean
    AddPushTargetUseCase addPushTargetUseCase() {
        return AddPushTargetUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .build();
    }

}
