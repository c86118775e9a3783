/*
 * Builds the zone-delete use case as a Spring bean, handing the persistence, core API, event
 * publisher and licensing adapter received by the constructor to the implementation's builder.
 */
package net.dravevan._new.application.zone.use_case.zone_delete;

import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.licensing.LicensingAdapter;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.use_case.LicensingAdapterConfiguration;
import net.dravevan.business.core.CoreApi;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(LicensingAdapterConfiguration.class)
public class ZoneDeleteUseCaseConfiguration {

    @NonNull
    private final ZonePersistence persistence;
    @NonNull
    private final CoreApi coreApi;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final LicensingAdapter licensingAdapter;

    public ZoneDeleteUseCaseConfiguration(@NonNull final ZonePersistence persistence, @NonNull final CoreApi coreApi, @NonNull final ApplicationEventPublisher eventPublisher, @NonNull final LicensingAdapter licensingAdapter) {
        this.persistence = persistence;
        this.coreApi = coreApi;
        this.eventPublisher = eventPublisher;
        this.licensingAdapter = licensingAdapter;
    }

    /**
     * The bean is registered under the method name deleteZoneUseCase and exposed only as the
     * ZoneDeleteUseCase interface.
     */
    @Bean
    ZoneDeleteUseCase deleteZoneUseCase() {
        return ZoneDeleteUseCaseImpl.builder()
                .persistence(persistence)
                .coreApi(coreApi)
                .eventPublisher(eventPublisher)
                .licensingAdapter(licensingAdapter)
                .build();
    }
}
