/*
 * Spring configuration that exposes the zone lookup use case as a bean, built from injected zone
 * persistence and the core API; Lombok's constructor rejects null for both.
 */
package net.dravevan._new.application.zone.use_case.zone_get;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan.business.core.CoreApi;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ZoneGetUseCaseConfiguration {

    @NonNull
    private final ZonePersistence persistence;

    @NonNull
    private final CoreApi coreApi;

    /**
     * The bean takes its name, getZoneUseCase, from this method.
     */
    @Bean
    ZoneGetUseCase getZoneUseCase() {
        return ZoneGetUseCaseImpl.builder()
                .persistence(persistence)
                .coreApi(coreApi)
                .build();
    }

}
