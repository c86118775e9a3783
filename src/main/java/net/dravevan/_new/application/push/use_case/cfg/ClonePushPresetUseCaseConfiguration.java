/*
 * Registers the use case that clones a push preset as a Spring bean, handing it the injected push
 * persistence.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_clone.ClonePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_clone.ClonePushPresetUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ClonePushPresetUseCaseConfiguration {

    /**
     * Lombok's generated constructor rejects null here with a NullPointerException.
     */
    @NonNull
    private final PushPersistence pushPersistence;

    @Bean
    ClonePushPresetUseCase clonePushPresetUseCase() {
        // The builder receives only the persistence, so cloning works solely through it.
        return ClonePushPresetUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .build();
    }

}
