/*
 * Spring configuration that wires the NetXMS proxy update use case. It takes the zone persistence,
 * core API, event publisher and licensing adapter by constructor injection and passes all four to
 * the implementation's builder. Importing LicensingAdapterConfiguration registers that
 * configuration's beans together with this one.
 */
package net.dravevan._new.application.zone.use_case.zone_netxms;

import net.dravevan._new.application.zone.adapter.licensing.LicensingAdapter;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.use_case.LicensingAdapterConfiguration;
import net.dravevan.business.core.CoreApi;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@lombok.RequiredArgsConstructor
@Import(LicensingAdapterConfiguration.class)
@Configuration
public class ZoneUpdateProxyToNetxmsConfiguration {
    @lombok.NonNull
    private final ZonePersistence persistence;
    @lombok.NonNull
    private final CoreApi coreApi;
    @lombok.NonNull
    private final ApplicationEventPublisher eventPublisher;
    @lombok.NonNull
    private final LicensingAdapter licensingAdapter;

    @Bean
    ZoneUpdateProxyToNetxmsUseCase zoneProxyToNetxmsUseCase() {
        return ZoneUpdateProxyToNetxmsUseCaseImpl.builder()
                .persistence(this.persistence)
                .coreApi(this.coreApi)
                .eventPublisher(this.eventPublisher)
                .licensingAdapter(this.licensingAdapter)
                .build();
    }
}
