/*
 * Builds the advanced-settings update use case as a Spring bean from an injected PushPersistence.
 * Unlike the other use case configurations, it imports PushPersistenceConfiguration, so loading
 * this class also registers that configuration and whatever beans it declares.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.adapter.persistence.cfg.PushPersistenceConfiguration;
import net.dravevan._new.application.push.use_case.preset_settings_update.UpdatePushAdvancedSettingsUseCase;
import net.dravevan._new.application.push.use_case.preset_settings_update.UpdatePushAdvancedSettingsUseCaseImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@AllArgsConstructor
@Configuration
@Import(PushPersistenceConfiguration.class)
public class UpdateAdvancedSettingsUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;

    /**
     * The declared return type, the use case interface, is the type other beans ask for when they
     * inject this use case.
     */
    @Bean
    UpdatePushAdvancedSettingsUseCase updatePushAdvancedSettingsUseCase() {
        return UpdatePushAdvancedSettingsUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .build();
    }

}
