/*
 * Spring configuration that builds the update-proxy-to-embedded zone use case as a bean from four
 * injected collaborators. Lombok generates the constructor Spring injects through, and @Import
 * registers LicensingAdapterConfiguration so the licensing adapter can be injected.
 */
package net.dravevan._new.application.zone.use_case.zone_embedded;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.zone.adapter.licensing.LicensingAdapter;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.use_case.LicensingAdapterConfiguration;
import net.dravevan.business.core.CoreApi;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@RequiredArgsConstructor
@Import(LicensingAdapterConfiguration.class)
public class ZoneUpdateProxyToEmbeddedUseCaseConfiguration {

    @NonNull
    private final ZonePersistence persistence;

    @NonNull
    private final LicensingAdapter licensingAdapter;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final CoreApi coreApi;

    /**
     * The bean is named after this method and typed as the interface, and the builder hands the
     * same injected instances to the implementation.
     */
    @Bean
    ZoneUpdateProxyToEmbeddedUseCase proxyTypeEmbeddedUseCase() {
        return ZoneUpdateProxyToEmbeddedUseCaseImpl.builder()
                .persistence(persistence)
                .licensingAdapter(licensingAdapter)
                .eventPublisher(eventPublisher)
                .coreApi(coreApi)
                .build();
    }
}
