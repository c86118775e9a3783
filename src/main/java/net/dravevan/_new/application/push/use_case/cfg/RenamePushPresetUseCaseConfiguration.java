/*
 * Registers the rename-push-preset use case as a Spring bean built from two injected
 * collaborators, the push persistence adapter and the core API. The Lombok constructor receives
 * both, and the bean method passes them to the implementation's builder.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_rename.RenamePushPresetUseCase;
import net.dravevan._new.application.push.use_case.preset_rename.RenamePushPresetUseCaseImpl;
import net.dravevan.business.core.CoreApi;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AllArgsConstructor
@Configuration
public class RenamePushPresetUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;
    /**
     * As with the persistence field, a null core API makes construction of this configuration fail
     * with a NullPointerException.
     */
    @NonNull
    private final CoreApi coreApi;

    @Bean
    RenamePushPresetUseCase renamePushPresetUseCase() {
        return RenamePushPresetUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .coreApi(coreApi)
                .build();
    }

}
