/*
 * Spring configuration that builds the zone update use case from three injected collaborators:
 * zone persistence, a licensing adapter and the application event publisher. Importing
 * LicensingAdapterConfiguration makes its beans, such as a LicensingAdapter, available for
 * injection here. The constructor fills the fields, and the bean method then passes them to the
 * builder.
 */
package net.dravevan._new.application.zone.use_case.zone_update;

import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.licensing.LicensingAdapter;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.use_case.LicensingAdapterConfiguration;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(LicensingAdapterConfiguration.class)
public class ZoneUpdateUseCaseConfiguration {

    @NonNull
    private final ZonePersistence persistence;
    @NonNull
    private final LicensingAdapter licensingAdapter;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Bean
    ZoneUpdateUseCase zoneUpdateUseCase() {
        // Every use case built here shares the same three collaborator instances held by this
        // configuration.
        return ZoneUpdateUseCaseImpl.builder()
                .persistence(persistence)
                .licensingAdapter(licensingAdapter)
                .eventPublisher(eventPublisher)
                .build();
    }

    public ZoneUpdateUseCaseConfiguration(
            @NonNull final ZonePersistence persistence,
            @NonNull final LicensingAdapter licensingAdapter,
            @NonNull final ApplicationEventPublisher eventPublisher) {

        this.persistence = persistence;
        this.licensingAdapter = licensingAdapter;
        this.eventPublisher = eventPublisher;
    }
}
