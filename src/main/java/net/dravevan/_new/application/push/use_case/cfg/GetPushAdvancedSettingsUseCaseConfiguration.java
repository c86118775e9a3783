/*
 * Registers the use case that reads a preset's advanced push settings as a Spring bean. It
 * supplies both the push persistence and a ModelMapper, which the use case receives through its
 * builder.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_settings_get.GetPushAdvancedSettingsUseCase;
import net.dravevan._new.application.push.use_case.preset_settings_get.GetPushAdvancedSettingsUseCaseImpl;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class GetPushAdvancedSettingsUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;
    /**
     * The field is named pushModelMapper, but it is handed to the builder's modelMapper property.
     * Renaming either side means checking both.
     */
    @NonNull
    private final ModelMapper pushModelMapper;

    @Bean
        /* package-private */ GetPushAdvancedSettingsUseCase getPushAdvancedSettingsUseCase() {
        return GetPushAdvancedSettingsUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .modelMapper(pushModelMapper)
                .build();
    }
}
