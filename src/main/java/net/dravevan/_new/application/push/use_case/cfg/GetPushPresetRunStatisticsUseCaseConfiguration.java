/*
 * Registers the use case that gets a preset's run statistics as a Spring bean. It is wired with
 * the push persistence and CoreApi.
 */
package net.dravevan._new.application.push.use_case.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.preset_get.run_statistics.GetPushPresetRunStatisticsUseCase;
import net.dravevan._new.application.push.use_case.preset_get.run_statistics.GetPushPresetRunStatisticsUseCaseImpl;
import net.dravevan.business.core.CoreApi;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class GetPushPresetRunStatisticsUseCaseConfiguration {

    @NonNull
    private final PushPersistence pushPersistence;
    /**
     * Lombok places a null check for this field in the generated constructor, alongside the one
     * for the persistence.
     */
    @NonNull
    private final CoreApi coreApi;

    @Bean
    GetPushPresetRunStatisticsUseCase getPushPresetRunStatisticsUseCase() {
        // Both dependencies go through the builder, and the use case holds no other configuration.
        return GetPushPresetRunStatisticsUseCaseImpl.builder()
                .pushPersistence(pushPersistence)
                .coreApi(coreApi)
                .build();
    }
}
