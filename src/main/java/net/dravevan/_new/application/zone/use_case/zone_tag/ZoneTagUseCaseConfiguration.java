/*
 * Registers the zone-tagging use case as a Spring bean, built from the injected zone persistence
 * adapter and application event publisher.
 */
package net.dravevan._new.application.zone.use_case.zone_tag;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ZoneTagUseCaseConfiguration {

    @NonNull
    private final ZonePersistence zonePersistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Bean
    ZoneTagUseCase zoneTagUseCase() {
        return ZoneTagUseCaseImpl
                .builder()
                .zonePersistence(zonePersistence)
                .eventPublisher(eventPublisher)
                .build();
    }

}
