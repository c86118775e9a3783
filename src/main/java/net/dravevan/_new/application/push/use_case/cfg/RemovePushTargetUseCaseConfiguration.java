/*
 * Wires the remove-push-target use case into the Spring context. The container injects a
 * PushPersistence through the Lombok-generated constructor, and the bean method hands that single
 * dependency to the implementation's builder.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_push_target_delete.RemovePushTargetUseCase;
import net.dravevan._new.application.push.use_case.preset_push_target_delete.RemovePushTargetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AllArgsConstructor
@Configuration
public class RemovePushTargetUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;

    @Bean
    RemovePushTargetUseCase removePushTargetUseCase() {
        return RemovePushTargetUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .build();
    }
}
