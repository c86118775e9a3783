/*
 * Spring configuration that receives the zone persistence and the core API by constructor
 * injection and exposes the zone list use case as a bean built from them; Lombok's null checks
 * reject a null dependency.
 */
package net.dravevan._new.application.zone.use_case.zone_list;

import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan.business.core.CoreApi;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@lombok.RequiredArgsConstructor
@Configuration
public class ZoneListUseCaseConfiguration {
    @lombok.NonNull
    private final ZonePersistence persistence;
    @lombok.NonNull
    private final CoreApi coreApi;

    @Bean
    ZoneListUseCase zonesListUseCase() {
        return ZoneListUseCaseImpl.builder()
                .persistence(this.persistence)
                .coreApi(this.coreApi)
                .build();
    }
}
